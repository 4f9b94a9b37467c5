// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A human: a 41-slot inventory, an open inventory view (its own crafting view when none is
 * open), the stack on the cursor, a game mode, discovered recipes and the item in use.
 */
public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final String name;
    private final PlayerInventory inventory;
    private final InventoryView craftingView;
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final Set<NamespacedKey> discoveredRecipes = new LinkedHashSet<>();
    private EquipmentSlot activeHand;

    protected HumanEntity(UUID uniqueId, String name, EntityType type, Location location) {
        super(uniqueId, type, location);
        this.name = name;
        this.inventory = new PlayerInventory(this);
        this.craftingView = new InventoryView(new Inventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    @Override
    public double getWidth() {
        return 0.6;
    }

    @Override
    public double getHeight() {
        return 1.8;
    }

    @Override
    public double getEyeHeight() {
        return 1.62;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    /**
     * The open inventory's view; the own crafting view when nothing else is open.
     */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    /**
     * Closes what is open, then opens the inventory: the human is a viewer while
     * InventoryOpenEvent runs; if it is cancelled nothing is open and null is returned.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryView view = new InventoryView(inventory, this.inventory, this);
        openView = view;
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            if (openView == view) {
                openView = null;
            }
            return null;
        }
        return view;
    }

    /**
     * Closes the open inventory (if one is): InventoryCloseEvent runs while the human is still a
     * viewer; then the stack on the cursor goes back to the inventory (dropped if it does not
     * fit).
     */
    public void closeInventory() {
        if (openView == null) {
            return;
        }
        InventoryView view = openView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) {
            openView = null;
        }
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            for (ItemStack left : inventory.addItem(back).values()) {
                getWorld().dropItem(getLocation(), left);
            }
        }
    }

    /**
     * The stack on the cursor; an AIR stack when empty.
     */
    public ItemStack getItemOnCursor() {
        return cursor != null ? cursor : new ItemStack(Material.AIR);
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    /**
     * Starts using (eating, blocking with) the item in that hand.
     */
    public void startUsingItem(EquipmentSlot hand) {
        this.activeHand = hand;
    }

    public void clearActiveItem() {
        this.activeHand = null;
    }

    /**
     * The stack being used, or null.
     */
    public ItemStack getItemInUse() {
        if (activeHand == null) {
            return null;
        }
        ItemStack stack = activeHand == EquipmentSlot.OFF_HAND ? inventory.getItem(40) : inventory.getItem(inventory.getHeldItemSlot());
        return stack;
    }

    /**
     * True while a shield is in use.
     */
    public boolean isBlocking() {
        ItemStack inUse = getItemInUse();
        return inUse != null && inUse.getType() == Material.SHIELD;
    }

    /**
     * Discovers the recipe if it is registered and not yet discovered.
     */
    public boolean discoverRecipe(NamespacedKey recipe) {
        return discoverRecipes(Collections.singletonList(recipe)) > 0;
    }

    public int discoverRecipes(Collection<NamespacedKey> recipes) {
        int count = 0;
        for (NamespacedKey key : recipes) {
            if (Bukkit.getServer().getRecipe(key) != null && discoveredRecipes.add(key)) {
                count++;
            }
        }
        return count;
    }

    public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
        return discoveredRecipes.contains(recipe);
    }
}
