// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.Tag;

/**
 * What a recipe slot accepts: any of some materials, or stacks exactly like given ones.
 */
public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {

    /**
     * A representative stack of this choice.
     */
    @Deprecated
    ItemStack getItemStack();

    RecipeChoice clone();

    @Override
    boolean test(ItemStack itemStack);

    /**
     * Accepts a stack of any of the listed materials. At least one material is required and
     * none may be air.
     */
    class MaterialChoice implements RecipeChoice {

        private List<Material> choices;

        public MaterialChoice(Material choice) {
            this(Arrays.asList(choice));
        }

        public MaterialChoice(Material... choices) {
            this(Arrays.asList(choices));
        }

        public MaterialChoice(Tag<Material> choices) {
            this(new ArrayList<>(choices.getValues()));
        }

        public MaterialChoice(List<Material> choices) {
            if (choices == null) {
                throw new IllegalArgumentException("choices");
            }
            if (choices.isEmpty()) {
                throw new IllegalArgumentException("Must have at least one choice");
            }
            this.choices = new ArrayList<>(choices.size());
            for (Material choice : choices) {
                if (choice == null) {
                    throw new IllegalArgumentException("Cannot have null choice");
                }
                if (choice.isAir()) {
                    throw new IllegalArgumentException("Cannot have empty/air choice");
                }
                this.choices.add(choice);
            }
        }

        @Override
        public boolean test(ItemStack t) {
            for (Material match : choices) {
                if (t.getType() == match) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A one-item stack of the first material.
         */
        @Override
        @Deprecated
        public ItemStack getItemStack() {
            // In this stub, the stack is the same whether there are one or several materials.
            // Bukkit's version also sets the stack's durability to Short.MAX_VALUE when more than
            // one material is listed.
            return new ItemStack(choices.get(0));
        }

        public List<Material> getChoices() {
            return Collections.unmodifiableList(choices);
        }

        @Override
        public MaterialChoice clone() {
            try {
                MaterialChoice clone = (MaterialChoice) super.clone();
                clone.choices = new ArrayList<>(choices);
                return clone;
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        public int hashCode() {
            return 37 * 3 + choices.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof MaterialChoice && choices.equals(((MaterialChoice) obj).choices);
        }

        @Override
        public String toString() {
            return "MaterialChoice{choices=" + choices + "}";
        }
    }

    /**
     * Accepts a stack similar to one of the listed stacks (type and meta, any amount). At least
     * one stack is required and none may be air.
     */
    class ExactChoice implements RecipeChoice {

        private List<ItemStack> choices;

        public ExactChoice(ItemStack stack) {
            this(Arrays.asList(stack));
        }

        public ExactChoice(ItemStack... stacks) {
            this(Arrays.asList(stacks));
        }

        public ExactChoice(List<ItemStack> choices) {
            if (choices == null) {
                throw new IllegalArgumentException("choices");
            }
            if (choices.isEmpty()) {
                throw new IllegalArgumentException("Must have at least one choice");
            }
            for (ItemStack choice : choices) {
                if (choice == null) {
                    throw new IllegalArgumentException("Cannot have null choice");
                }
                if (choice.getType().isAir()) {
                    throw new IllegalArgumentException("Cannot have empty/air choice");
                }
            }
            this.choices = new ArrayList<>(choices);
        }

        /**
         * A copy of the first stack.
         */
        @Override
        @Deprecated
        public ItemStack getItemStack() {
            return choices.get(0).clone();
        }

        public List<ItemStack> getChoices() {
            return Collections.unmodifiableList(choices);
        }

        @Override
        public ExactChoice clone() {
            try {
                ExactChoice clone = (ExactChoice) super.clone();
                clone.choices = new ArrayList<>(choices.size());
                for (ItemStack choice : choices) {
                    clone.choices.add(choice.clone());
                }
                return clone;
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        public boolean test(ItemStack t) {
            for (ItemStack match : choices) {
                if (t.isSimilar(match)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 41 * 7 + choices.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ExactChoice && choices.equals(((ExactChoice) obj).choices);
        }

        @Override
        public String toString() {
            return "ExactChoice{choices=" + choices + "}";
        }
    }
}
