// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.attribute;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

/**
 * A named change to an attribute, identified by its UUID (a random one unless given).
 */
public class AttributeModifier {

    /**
     * Unlike Bukkit's class, this stub does not implement ConfigurationSerializable, so it has no
     * serialize method or static deserialize method and its modifiers cannot be written to or read
     * from configuration.
     */
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, name, amount, operation, null);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        if (uuid == null) {
            throw new IllegalArgumentException("UUID cannot be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        if (operation == null) {
            throw new IllegalArgumentException("Operation cannot be null");
        }
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * The slot it applies in, or null for any slot.
     */
    public EquipmentSlot getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeModifier)) {
            return false;
        }
        AttributeModifier mod = (AttributeModifier) other;
        return uuid.equals(mod.uuid) && name.equals(mod.name) && amount == mod.amount
                && operation == mod.operation && slot == mod.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, amount, operation, slot);
    }

    @Override
    public String toString() {
        return "AttributeModifier{uuid=" + uuid + ", name=" + name + ", operation=" + operation
                + ", amount=" + amount + ", slot=" + (slot != null ? slot.name() : "") + "}";
    }

    public enum Operation {
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1;
    }
}
