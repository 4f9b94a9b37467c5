// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.UUID;

import com.meltador.crashcore.model.CustomModel;
import com.meltador.crashcore.model.ModelEditor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.RayTraceResult;

/**
 * The console's verbs (host actions standing in for what players do in the game). Any other line
 * is a server command run as the console.
 */
final class Console {

    /** How far a player reaches to click, break or place a block. */
    private static final double REACH = 5;

    private final StandInServer server;
    private Item lastDropped;

    Console(StandInServer server) {
        this.server = server;
    }

    /** A line that cannot be run; its message is printed as is. */
    private static final class Refusal extends RuntimeException {

        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    private static Refusal usage(String usage) {
        return new Refusal("usage: " + usage);
    }

    void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        String[] a = trimmed.split("\\s+");
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "join": join(a); break;
                case "perm": perm(a); break;
                case "quit": quit(a); break;
                case "as": as(a, trimmed); break;
                case "tab": tab(a, line); break;
                case "look": look(a); break;
                case "held": held(a); break;
                case "gamemode": gamemode(a); break;
                case "interact": interact(a); break;
                case "click": click(a); break;
                case "close": close(a); break;
                case "drop": drop(a); break;
                case "pickup": pickup(a); break;
                case "sneak": sneak(a); break;
                case "swap": swap(a); break;
                case "consume": consume(a); break;
                case "break": breakBlock(a); break;
                case "place": place(a); break;
                case "interactentity": interactEntity(a); break;
                case "attack": attack(a); break;
                case "hurt": hurt(a); break;
                case "damageitem": damageItem(a); break;
                case "itembreak": itemBreak(a); break;
                case "death": death(a); break;
                case "anvil": anvil(a, trimmed); break;
                case "chat": chat(a, trimmed); break;
                case "inv": inv(a); break;
                case "open": open(a); break;
                case "recipes": recipes(a); break;
                case "model": model(a, trimmed); break;
                case "entities": entities(a); break;
                case "tick": tick(a); break;
                case "stop": stop(a); break;
                default:
                    server.dispatchCommand(server.getConsoleSender(), trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
            }
        } catch (Refusal r) {
            System.out.println(r.getMessage());
        }
    }

    // ---- players

    private void join(String[] a) {
        if (a.length < 2 || a.length > 3 || a.length == 3 && !a[2].equalsIgnoreCase("op")) {
            throw usage("join NAME [op]");
        }
        String name = a[1];
        if (server.getPlayerExact(name) != null) {
            throw new Refusal(name + " is already online");
        }
        Player p = server.knownPlayer(name);
        if (p == null) {
            // A new player always starts at 0.5, 64, 0.5 facing yaw 0 and pitch 45, unlike the
            // game, which puts a new player at the world spawn.
            p = new Player(StandInServer.offlineUuid(name), name, new Location(server.world(), 0.5, 64, 0.5, 0, 45));
        }
        if (a.length == 3) {
            p.setOp(true);
        }
        server.addPlayer(p);
        PlayerJoinEvent event = new PlayerJoinEvent(p, "§e" + p.getName() + " joined the game");
        fire(event);
        if (event.getJoinMessage() != null) {
            System.out.println(event.getJoinMessage());
        }
        System.out.println(p.getName() + " joined with uuid " + p.getUniqueId() + (p.isOp() ? " (op)" : ""));
    }

    private void perm(String[] a) {
        if (a.length != 3) {
            throw usage("perm NAME PERMISSION");
        }
        Player p = player(a[1]);
        p.addAttachment(server.plugin(), a[2], true);
        System.out.println(p.getName() + " now has permission " + a[2]);
    }

    private void quit(String[] a) {
        if (a.length != 2) {
            throw usage("quit NAME");
        }
        Player p = player(a[1]);
        p.closeInventory();
        p.clearActiveItem();
        p.setSneaking(false);
        PlayerQuitEvent event = new PlayerQuitEvent(p, "§e" + p.getName() + " left the game");
        fire(event);
        server.removePlayer(p);
        if (event.getQuitMessage() != null) {
            System.out.println(event.getQuitMessage());
        }
        System.out.println(p.getName() + " left");
    }

    private void as(String[] a, String line) {
        if (a.length < 3) {
            throw usage("as NAME COMMAND [ARGS...]");
        }
        Player p = player(a[1]);
        String command = rest(line, 2);
        server.dispatchCommand(p, command.startsWith("/") ? command.substring(1) : command);
    }

    /**
     * A player pressing Tab: the command's tab completer answers for the arguments typed (a
     * trailing space starts a new, empty one); a null answer suggests the online players whose
     * names start with the last argument.
     */
    private void tab(String[] a, String line) {
        if (a.length < 3) {
            throw usage("tab NAME COMMAND [ARGS...]");
        }
        Player p = player(a[1]);
        String label = a[2].startsWith("/") ? a[2].substring(1) : a[2];
        PluginCommand command = server.getPluginCommand(label.toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null) {
            throw new Refusal("no tab completer for " + label);
        }
        List<String> args = new ArrayList<>(List.of(a).subList(3, a.length));
        if (a.length == 3 || Character.isWhitespace(line.charAt(line.length() - 1))) {
            args.add("");
        }
        List<String> answer = command.getTabCompleter().onTabComplete(p, command, label, args.toArray(new String[0]));
        if (answer == null) {
            String last = args.get(args.size() - 1).toLowerCase(Locale.ROOT);
            answer = new ArrayList<>();
            for (Player online : server.getOnlinePlayers()) {
                if (online.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                    answer.add(online.getName());
                }
            }
        }
        System.out.println(answer.isEmpty() ? "(no completions)" : String.join("\n", answer));
    }

    private void look(String[] a) {
        String u = "look NAME YAW [PITCH (-90 to 90)]";
        if (a.length < 3 || a.length > 4) {
            throw usage(u);
        }
        Player p = player(a[1]);
        float yaw;
        float pitch;
        try {
            yaw = Float.parseFloat(a[2]);
            pitch = a.length == 4 ? Float.parseFloat(a[3]) : p.getLocation().getPitch();
        } catch (NumberFormatException e) {
            throw usage(u);
        }
        if (pitch < -90 || pitch > 90) {
            throw usage(u);
        }
        p.setRotation(yaw, pitch);
        System.out.println(p.getName() + " looks at yaw " + num(yaw) + ", pitch " + num(pitch));
    }

    private void held(String[] a) {
        if (a.length != 3) {
            throw usage("held NAME SLOT (0-8)");
        }
        Player p = player(a[1]);
        int slot = number(a[2], "held NAME SLOT (0-8)");
        if (slot < 0 || slot > 8) {
            throw usage("held NAME SLOT (0-8)");
        }
        p.getInventory().setHeldItemSlot(slot);
        System.out.println(p.getName() + " holds slot " + slot + ": " + describe(p.getInventory().getItem(slot)));
    }

    private void gamemode(String[] a) {
        if (a.length != 3) {
            throw usage("gamemode NAME survival|creative|adventure|spectator");
        }
        Player p = player(a[1]);
        GameMode mode;
        try {
            mode = GameMode.valueOf(a[2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw usage("gamemode NAME survival|creative|adventure|spectator");
        }
        p.setGameMode(mode);
        System.out.println(p.getName() + " is now in " + mode + " mode");
    }

    // ---- clicks and items

    private void interact(String[] a) {
        String u = "interact NAME left_click_air|left_click_block|right_click_air|right_click_block [off]";
        if (a.length < 3 || a.length > 4 || a.length == 4 && !a[3].equalsIgnoreCase("off")) {
            throw usage(u);
        }
        Player p = player(a[1]);
        Action action;
        try {
            action = Action.valueOf(a[2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw usage(u);
        }
        if (action == Action.PHYSICAL) {
            throw usage(u);
        }
        EquipmentSlot hand = a.length == 4 ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        PlayerInventory inv = p.getInventory();
        int handSlot = hand == EquipmentSlot.HAND ? inv.getHeldItemSlot() : 40;
        ItemStack item = inv.getItem(handSlot);
        Block block = null;
        BlockFace face = BlockFace.SELF;
        if (action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK) {
            RayTraceResult hit = lookedAt(p);
            block = hit.getHitBlock();
            face = hit.getHitBlockFace();
        }
        PlayerInteractEvent event = new PlayerInteractEvent(p, action, item, block, face, hand);
        fire(event);
        System.out.println("PlayerInteractEvent " + action + " " + hand
                + (block != null ? " on " + block.getType() + " at " + xyz(block) + " face " + face : "")
                + ": " + cancelled(event));
        boolean rightClick = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
        ItemStack now = inv.getItem(handSlot);
        if (rightClick && event.useItemInHand() != Event.Result.DENY && now != null) {
            int armorSlot = armorSlot(now.getType());
            if (armorSlot >= 0) {
                ItemStack worn = inv.getItem(armorSlot);
                inv.setItem(armorSlot, now);
                inv.setItem(handSlot, worn);
                System.out.println(p.getName() + " put on " + describe(inv.getItem(armorSlot)));
            }
        }
    }

    private void click(String[] a) {
        String u = "click NAME SLOT [top|own] [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|...]";
        if (a.length < 3 || a.length > 5) {
            throw usage(u);
        }
        Player p = player(a[1]);
        int slot = number(a[2], u);
        InventoryView view = p.getOpenInventory();
        boolean top = view.getType() != InventoryType.CRAFTING;
        ClickType click = ClickType.LEFT;
        for (int i = 3; i < a.length; i++) {
            if (a[i].equalsIgnoreCase("top")) {
                top = true;
            } else if (a[i].equalsIgnoreCase("own")) {
                top = false;
            } else {
                try {
                    click = ClickType.valueOf(a[i].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    throw usage(u);
                }
            }
        }
        Inventory inv = top ? view.getTopInventory() : view.getBottomInventory();
        if (slot < 0 || slot >= inv.getSize()) {
            throw new Refusal("slot " + slot + " is not in " + (top ? "the open inventory" : "the own inventory")
                    + " (0-" + (inv.getSize() - 1) + ")");
        }
        int raw = top ? slot : ownRawSlot(view, slot);
        if (raw < 0) {
            throw new Refusal("slot " + slot + " of the own inventory is not shown while another inventory is open");
        }
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = cursorOf(p);
        InventoryClickEvent event = new InventoryClickEvent(view, slotType(view, raw, slot, top), raw, click,
                action(click, current, cursor));
        fire(event);
        System.out.println("InventoryClickEvent " + click + " on " + (top ? "top" : "own") + " slot " + slot
                + " (raw " + raw + "): " + cancelled(event));
        if (event.isCancelled()) {
            return;
        }
        current = inv.getItem(slot);
        cursor = cursorOf(p);
        if (click.isShiftClick()) {
            shiftMove(p, view, inv, top, slot);
        } else if (click == ClickType.LEFT) {
            if (cursor != null && current != null && current.isSimilar(cursor)) {
                int moved = Math.min(current.getMaxStackSize() - current.getAmount(), cursor.getAmount());
                current.setAmount(current.getAmount() + Math.max(0, moved));
                cursor.setAmount(cursor.getAmount() - Math.max(0, moved));
                p.setItemOnCursor(cursor);
            } else {
                inv.setItem(slot, cursor);
                p.setItemOnCursor(current);
            }
        } else if (click == ClickType.RIGHT) {
            if (cursor == null && current != null) {
                int half = (current.getAmount() + 1) / 2;
                ItemStack taken = current.clone();
                taken.setAmount(half);
                current.setAmount(current.getAmount() - half);
                p.setItemOnCursor(taken);
            } else if (cursor != null && current == null) {
                ItemStack one = cursor.clone();
                one.setAmount(1);
                inv.setItem(slot, one);
                cursor.setAmount(cursor.getAmount() - 1);
                p.setItemOnCursor(cursor);
            } else if (cursor != null && current.isSimilar(cursor)) {
                if (current.getAmount() < current.getMaxStackSize()) {
                    current.setAmount(current.getAmount() + 1);
                    cursor.setAmount(cursor.getAmount() - 1);
                    p.setItemOnCursor(cursor);
                }
            } else {
                inv.setItem(slot, cursor);
                p.setItemOnCursor(current);
            }
        } else if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            if (current != null) {
                ItemStack thrown = current.clone();
                thrown.setAmount(click == ClickType.DROP ? 1 : current.getAmount());
                current.setAmount(current.getAmount() - thrown.getAmount());
                lastDropped = server.world().dropItem(dropLocation(p), thrown);
            }
        } else {
            // Every other click type, such as number keys, middle, double click or creative
            // actions, just swaps the slot with the cursor here, unlike the game, where a number
            // key swaps with a hotbar slot and a middle click clones in creative mode.
            inv.setItem(slot, cursor);
            p.setItemOnCursor(current);
        }
        System.out.println("cursor: " + describe(cursorOf(p)));
        System.out.println("slot " + slot + ": " + describe(inv.getItem(slot)));
    }

    private void close(String[] a) {
        if (a.length != 2) {
            throw usage("close NAME");
        }
        Player p = player(a[1]);
        InventoryView view = p.getOpenInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            throw new Refusal(p.getName() + " has no open inventory");
        }
        p.closeInventory();
        System.out.println(p.getName() + " closed " + view.getTitle());
    }

    private void drop(String[] a) {
        if (a.length != 2) {
            throw usage("drop NAME");
        }
        Player p = player(a[1]);
        PlayerInventory inv = p.getInventory();
        int slot = inv.getHeldItemSlot();
        ItemStack held = held(p);
        // The whole held stack is thrown, unlike the game, where the drop key throws one item and
        // only Ctrl with the drop key throws the stack.
        Item item = server.world().dropItem(dropLocation(p), held);
        inv.setItem(slot, null);
        PlayerDropItemEvent event = new PlayerDropItemEvent(p, item);
        fire(event);
        if (event.isCancelled()) {
            item.remove();
            for (ItemStack left : inv.addItem(item.getItemStack()).values()) {
                server.world().dropItem(p.getLocation(), left);
            }
            System.out.println("PlayerDropItemEvent: cancelled");
            return;
        }
        lastDropped = item;
        System.out.println("PlayerDropItemEvent: not cancelled; item entity " + item.getUniqueId() + " at "
                + xyz(item.getLocation()) + ": " + describe(item.getItemStack()));
    }

    private void pickup(String[] a) {
        if (a.length != 2) {
            throw usage("pickup NAME");
        }
        Player p = player(a[1]);
        Item item = lastDropped;
        if (item == null || !item.isValid()) {
            throw new Refusal("no dropped item to pick up");
        }
        ItemStack stack = item.getItemStack();
        int space = 0;
        PlayerInventory inv = p.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack there = inv.getItem(i);
            if (there == null) {
                space += stack.getMaxStackSize();
            } else if (there.isSimilar(stack)) {
                space += Math.max(0, there.getMaxStackSize() - there.getAmount());
            }
        }
        EntityPickupItemEvent event = new EntityPickupItemEvent(p, item, Math.max(0, stack.getAmount() - space));
        fire(event);
        if (event.isCancelled()) {
            System.out.println("EntityPickupItemEvent: cancelled");
            return;
        }
        ItemStack taken = item.getItemStack().clone();
        List<ItemStack> left = new ArrayList<>(inv.addItem(taken).values());
        if (left.isEmpty()) {
            item.remove();
            lastDropped = null;
        } else {
            item.setItemStack(left.get(0));
        }
        System.out.println("EntityPickupItemEvent: not cancelled; " + p.getName() + " picked up "
                + describe(item.getItemStack()) + (left.isEmpty() ? "" : "; left on the ground: " + describe(left.get(0))));
    }

    private void sneak(String[] a) {
        if (a.length != 2) {
            throw usage("sneak NAME");
        }
        Player p = player(a[1]);
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(p, !p.isSneaking());
        fire(event);
        if (!event.isCancelled()) {
            p.setSneaking(event.isSneaking());
        }
        System.out.println("PlayerToggleSneakEvent sneaking=" + event.isSneaking() + ": " + cancelled(event));
    }

    private void swap(String[] a) {
        if (a.length != 2) {
            throw usage("swap NAME");
        }
        Player p = player(a[1]);
        PlayerInventory inv = p.getInventory();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p, inv.getItemInOffHand(), inv.getItemInMainHand());
        fire(event);
        if (!event.isCancelled()) {
            ItemStack toMain = event.getMainHandItem();
            ItemStack toOff = event.getOffHandItem();
            inv.setItemInMainHand(toMain);
            inv.setItemInOffHand(toOff);
        }
        System.out.println("PlayerSwapHandItemsEvent: " + cancelled(event));
        System.out.println("main hand: " + describe(inv.getItem(inv.getHeldItemSlot())));
        System.out.println("off hand: " + describe(inv.getItem(40)));
    }

    private void consume(String[] a) {
        if (a.length != 2) {
            throw usage("consume NAME");
        }
        Player p = player(a[1]);
        PlayerInventory inv = p.getInventory();
        EquipmentSlot hand = inv.getItem(inv.getHeldItemSlot()) != null || inv.getItem(40) == null
                ? EquipmentSlot.HAND : EquipmentSlot.OFF_HAND;
        int slot = hand == EquipmentSlot.HAND ? inv.getHeldItemSlot() : 40;
        ItemStack stack = inv.getItem(slot);
        if (stack == null) {
            throw new Refusal(p.getName() + " holds nothing to consume");
        }
        // Any item whose material has no durability counts as consumable in this stub, so
        // PlayerItemConsumeEvent also fires for blocks or sticks, unlike the game, where only
        // food, potions and milk buckets are consumed.
        if (stack.getType().getMaxDurability() > 0) {
            throw new Refusal(stack.getType() + " cannot be consumed");
        }
        p.startUsingItem(hand);
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(p, stack, hand);
        try {
            fire(event);
        } finally {
            p.clearActiveItem();
        }
        if (!event.isCancelled()) {
            ItemStack used = event.getItem();
            boolean creative = p.getGameMode() == GameMode.CREATIVE;
            if (used.equals(stack)) {
                if (!creative) {
                    stack.setAmount(stack.getAmount() - 1);
                }
            } else if (used.getType() != Material.AIR) {
                if (!creative) {
                    used.setAmount(used.getAmount() - 1);
                }
                inv.setItem(slot, used);
            }
        }
        System.out.println("PlayerItemConsumeEvent: " + cancelled(event));
        System.out.println("in hand: " + describe(inv.getItem(slot)));
    }

    private void breakBlock(String[] a) {
        if (a.length != 2) {
            throw usage("break NAME");
        }
        Player p = player(a[1]);
        Block block = lookedAt(p).getHitBlock();
        Material type = block.getType();
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        fire(event);
        System.out.println("BlockBreakEvent " + type + " at " + xyz(block) + ": " + cancelled(event));
        if (event.isCancelled()) {
            return;
        }
        // The broken block becomes air without dropping any item, unlike the game in survival
        // mode, where the block normally drops its item.
        block.setType(Material.AIR);
        ItemStack tool = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        if (p.getGameMode() != GameMode.CREATIVE && tool != null && tool.getType().getMaxDurability() > 0) {
            // A sword loses 2 durability per broken block and any other tool 1, as in the game;
            // creative mode takes none.
            damage(p, tool, tool.getType().name().endsWith("_SWORD") ? 2 : 1);
        }
    }

    private void place(String[] a) {
        if (a.length != 2) {
            throw usage("place NAME");
        }
        Player p = player(a[1]);
        ItemStack held = held(p);
        // Any material without durability is placed as a block in this stub, unlike the game,
        // which places only block items. The event is also always built with canBuild true and the
        // main hand.
        if (held.getType().getMaxDurability() > 0) {
            throw new Refusal(held.getType() + " is not a block");
        }
        RayTraceResult hit = lookedAt(p);
        Block against = hit.getHitBlock();
        Block block = against.getRelative(hit.getHitBlockFace());
        BlockState replaced = block.getState();
        block.setType(held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, against, held, p, true, EquipmentSlot.HAND);
        fire(event);
        if (event.isCancelled()) {
            block.setType(replaced.getType());
        } else if (p.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
        }
        System.out.println("BlockPlaceEvent " + held.getType() + " at " + xyz(block) + ": " + cancelled(event));
    }

    private void interactEntity(String[] a) {
        if (a.length != 3) {
            throw usage("interactentity NAME TARGET");
        }
        Player p = player(a[1]);
        Entity target = entity(a[2]);
        // The event is fired only for the main hand, unlike the game, which can fire it again for
        // the off hand when the main hand does nothing.
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND);
        fire(event);
        System.out.println("PlayerInteractEntityEvent " + p.getName() + " on " + name(target) + ": " + cancelled(event));
    }

    private void attack(String[] a) {
        if (a.length != 3) {
            throw usage("attack NAME TARGET");
        }
        Player p = player(a[1]);
        Entity target = entity(a[2]);
        // The damage is fixed at 1.0 whatever the attacker holds, unlike the game, which works out
        // the damage from the weapon, enchantments and attack cooldown.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, 1.0);
        fire(event);
        System.out.println("EntityDamageByEntityEvent " + p.getName() + " hits " + name(target) + " for "
                + event.getDamage() + ": " + cancelled(event));
    }

    private void hurt(String[] a) {
        String u = "hurt NAME DAMAGER [blocking]";
        if (a.length < 3 || a.length > 4 || a.length == 4 && !a[3].equalsIgnoreCase("blocking")) {
            throw usage(u);
        }
        Player p = player(a[1]);
        Entity damager = entity(a[2]);
        PlayerInventory inv = p.getInventory();
        if (a.length == 4) {
            ItemStack off = inv.getItem(40);
            ItemStack main = inv.getItem(inv.getHeldItemSlot());
            if (off != null && off.getType() == Material.SHIELD) {
                p.startUsingItem(EquipmentSlot.OFF_HAND);
            } else if (main != null && main.getType() == Material.SHIELD) {
                p.startUsingItem(EquipmentSlot.HAND);
            } else {
                throw new Refusal(p.getName() + " holds no shield");
            }
        }
        // The damage stays 1.0 even while blocking, so raising a shield here only sets the active
        // item, unlike the game, where blocking in front of the attacker cancels the damage.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, p, DamageCause.ENTITY_ATTACK, 1.0);
        try {
            fire(event);
        } finally {
            p.clearActiveItem();
        }
        System.out.println("EntityDamageByEntityEvent " + name(damager) + " hits " + p.getName() + " for "
                + event.getDamage() + (a.length == 4 ? " (blocking)" : "") + ": " + cancelled(event));
    }

    private void damageItem(String[] a) {
        if (a.length != 3) {
            throw usage("damageitem NAME AMOUNT");
        }
        Player p = player(a[1]);
        int amount = number(a[2], "damageitem NAME AMOUNT");
        ItemStack held = held(p);
        if (held.getType().getMaxDurability() <= 0) {
            throw new Refusal(held.getType() + " takes no damage");
        }
        damage(p, held, amount);
    }

    private void itemBreak(String[] a) {
        if (a.length != 2) {
            throw usage("itembreak NAME");
        }
        Player p = player(a[1]);
        ItemStack held = held(p);
        fire(new PlayerItemBreakEvent(p, held));
        System.out.println("PlayerItemBreakEvent: " + p.getName() + "'s " + held.getType() + " broke");
        held.setAmount(held.getAmount() - 1);
    }

    private void death(String[] a) {
        if (a.length != 2) {
            throw usage("death NAME");
        }
        Player p = player(a[1]);
        p.closeInventory();
        PlayerInventory inv = p.getInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : inv) {
            if (stack != null) {
                drops.add(stack);
            }
        }
        // The dropped experience is fixed at 0, unlike the game, which works it out from the
        // player's level.
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops, 0, p.getName() + " died");
        fire(event);
        inv.clear();
        if (event.getDeathMessage() != null) {
            System.out.println(event.getDeathMessage());
        }
        if (event.getDrops().isEmpty()) {
            System.out.println("no drops");
        }
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && drop.getType() != Material.AIR && drop.getAmount() > 0) {
                server.world().dropItem(p.getLocation(), drop);
                System.out.println("drop: " + Describe.item(drop));
            }
        }
    }

    private void anvil(String[] a, String line) {
        String u = "anvil NAME SLOT0 SLOT1 [RENAME]";
        if (a.length < 4) {
            throw usage(u);
        }
        Player p = player(a[1]);
        PlayerInventory inv = p.getInventory();
        int s0 = number(a[2], u);
        int s1 = number(a[3], u);
        if (s0 < 0 || s0 > 40 || s1 < 0 || s1 > 40) {
            throw usage(u + " (slots 0-40)");
        }
        String rename = a.length > 4 ? rest(line, 4) : null;
        AnvilInventory anvil = new AnvilInventory(null, rename);
        InventoryView view = p.openInventory(anvil);
        if (view == null) {
            throw new Refusal("InventoryOpenEvent: cancelled");
        }
        anvil.setItem(0, inv.getItem(s0));
        anvil.setItem(1, inv.getItem(s1));
        ItemStack first = anvil.getItem(0);
        ItemStack second = anvil.getItem(1);
        ItemStack result = null;
        // The result is a plain copy of the first item, with only the new name applied; the second
        // item is neither combined nor used for repair, unlike the game.
        if (first != null && (rename != null || second != null)) {
            result = first.clone();
            if (rename != null) {
                ItemMeta meta = result.getItemMeta();
                meta.setDisplayName(rename);
                result.setItemMeta(meta);
            }
            // The repair cost is fixed at 1 for a rename plus 2 for a second item, unlike the
            // game, which adds the prior work penalty and the cost of enchantments and repair.
            anvil.setRepairCost((rename != null ? 1 : 0) + (second != null ? 2 : 0));
        }
        PrepareAnvilEvent event = new PrepareAnvilEvent(view, result);
        fire(event);
        anvil.setItem(2, event.getResult());
        System.out.println("PrepareAnvilEvent result: " + describe(event.getResult()) + "; repair cost "
                + anvil.getRepairCost());
    }

    private void chat(String[] a, String line) {
        if (a.length < 3) {
            throw usage("chat NAME MESSAGE");
        }
        Player p = player(a[1]);
        // The event is built as synchronous and fired on the calling thread, unlike the game,
        // where player chat fires AsyncPlayerChatEvent off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, p, rest(line, 2), new HashSet<>(server.getOnlinePlayers()));
        fire(event);
        if (event.isCancelled()) {
            System.out.println("AsyncPlayerChatEvent: cancelled");
            return;
        }
        System.out.println(String.format(event.getFormat(), p.getDisplayName(), event.getMessage()));
    }

    // ---- looking

    private void inv(String[] a) {
        if (a.length != 2) {
            throw usage("inv NAME");
        }
        Player p = player(a[1]);
        PlayerInventory inv = p.getInventory();
        boolean any = false;
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack != null) {
                System.out.println(i + ": " + Describe.item(stack));
                any = true;
            }
        }
        ItemStack cursor = cursorOf(p);
        if (cursor != null) {
            System.out.println("cursor: " + Describe.item(cursor));
            any = true;
        }
        if (!any) {
            System.out.println("(empty)");
        }
    }

    private void open(String[] a) {
        if (a.length != 2) {
            throw usage("open NAME");
        }
        Player p = player(a[1]);
        InventoryView view = p.getOpenInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            throw new Refusal(p.getName() + " has no open inventory");
        }
        System.out.println("title: " + view.getTitle());
        Inventory top = view.getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack stack = top.getItem(i);
            if (stack != null) {
                System.out.println(i + ": " + Describe.item(stack));
            }
        }
        if (top instanceof AnvilInventory) {
            AnvilInventory anvil = (AnvilInventory) top;
            System.out.println("repair cost " + anvil.getRepairCost() + ", maximum " + anvil.getMaximumRepairCost());
        }
    }

    private void recipes(String[] a) {
        if (a.length != 2) {
            throw usage("recipes MATERIAL");
        }
        Material material = Material.matchMaterial(a[1]);
        if (material == null) {
            throw new Refusal("unknown material " + a[1]);
        }
        boolean any = false;
        for (Iterator<Recipe> it = server.recipeIterator(); it.hasNext(); ) {
            Recipe r = it.next();
            if (r.getResult() != null && r.getResult().getType() == material) {
                StringJoiner by = new StringJoiner(", ", "; discovered by ", "").setEmptyValue("");
                for (Player p : server.getOnlinePlayers()) {
                    if (r instanceof Keyed && p.hasDiscoveredRecipe(((Keyed) r).getKey())) {
                        by.add(p.getName());
                    }
                }
                System.out.println(Describe.recipe(r) + by);
                any = true;
            }
        }
        if (!any) {
            System.out.println("(none)");
        }
    }

    private void model(String[] a, String line) {
        if (a.length < 2) {
            // Unlike the other verbs, this is not a game action: it stores a CustomModel under a
            // fresh random UUID, named by the rest of the line, in ModelEditor.models and prints
            // that UUID.
            throw usage("model NAME");
        }
        UUID u = UUID.randomUUID();
        ModelEditor.models.put(u, new CustomModel(u, rest(line, 1)));
        System.out.println(u);
    }

    private void entities(String[] a) {
        if (a.length != 1) {
            throw usage("entities");
        }
        List<Entity> list = server.world().getEntities();
        if (list.isEmpty()) {
            System.out.println("(none)");
        }
        for (Entity e : list) {
            StringBuilder b = new StringBuilder(e.getType().name()).append(' ').append(e.getUniqueId())
                    .append(" at ").append(xyz(e.getLocation())).append(" yaw ").append(num(e.getLocation().getYaw()));
            if (e instanceof Player) {
                b.append(" player ").append(e.getName());
            }
            if (e instanceof Item) {
                b.append(" item ").append(Describe.item(((Item) e).getItemStack()));
            }
            if (!e.getPersistentDataContainer().isEmpty()) {
                b.append(" data ").append(e.getPersistentDataContainer());
            }
            System.out.println(b);
        }
    }

    private void tick(String[] a) {
        if (a.length > 2) {
            throw usage("tick [N]");
        }
        int n = a.length == 2 ? number(a[1], "tick [N]") : 1;
        if (n < 0) {
            throw usage("tick [N]");
        }
        server.runTicks(n);
        System.out.println("ran " + n + " tick" + (n == 1 ? "" : "s") + ", now at tick " + server.currentTick());
    }

    private void stop(String[] a) {
        if (a.length != 1) {
            throw usage("stop");
        }
        server.shutdown();
    }

    // ---- helpers

    private static void fire(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    private static String cancelled(Cancellable event) {
        return event.isCancelled() ? "cancelled" : "not cancelled";
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) {
            throw new Refusal("no player " + name + " online");
        }
        return p;
    }

    /** An online player by name, or an entity of the world by UUID. */
    private Entity entity(String nameOrUuid) {
        Player p = server.getPlayerExact(nameOrUuid);
        if (p != null) {
            return p;
        }
        try {
            UUID id = UUID.fromString(nameOrUuid);
            for (Entity e : server.world().getEntities()) {
                if (e.getUniqueId().equals(id)) {
                    return e;
                }
            }
        } catch (IllegalArgumentException e) {
            // not a UUID
        }
        throw new Refusal("no player or entity " + nameOrUuid);
    }

    private static String name(Entity e) {
        return e instanceof Player ? e.getName() : e.getType() + " " + e.getUniqueId();
    }

    private static ItemStack held(Player p) {
        ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        if (held == null) {
            throw new Refusal(p.getName() + " holds nothing");
        }
        return held;
    }

    private static ItemStack cursorOf(Player p) {
        ItemStack cursor = p.getItemOnCursor();
        return cursor.getType() == Material.AIR || cursor.getAmount() <= 0 ? null : cursor;
    }

    private static int number(String s, String usage) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw usage(usage);
        }
    }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        String s = line.trim();
        for (int i = 0; i < n; i++) {
            s = s.substring(s.indexOf(' ') + 1).trim();
        }
        return s;
    }

    private static String describe(ItemStack stack) {
        return stack == null || stack.getType() == Material.AIR || stack.getAmount() <= 0 ? "empty" : Describe.item(stack);
    }

    /** The block the player looks at within reach. */
    private static RayTraceResult lookedAt(Player p) {
        // The reach is fixed at 5 blocks in both game modes, unlike the game, where creative
        // players reach farther.
        RayTraceResult hit = p.getWorld().rayTraceBlocks(p.getEyeLocation(), p.getEyeLocation().getDirection(), REACH);
        if (hit == null || hit.getHitBlock() == null || hit.getHitBlockFace() == null) {
            throw new Refusal(p.getName() + " is not looking at a block");
        }
        return hit;
    }

    /** Where a thrown item lands: a block ahead of the player's feet. */
    private static Location dropLocation(Player p) {
        Location l = p.getLocation();
        double yaw = Math.toRadians(l.getYaw());
        return l.add(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /** The armour slot an item is worn in, or -1. */
    private static int armorSlot(Material m) {
        String n = m.name();
        // Any material named as a head or skull goes on the head, but a carved pumpkin does not,
        // unlike the game, where it can also be worn.
        if (n.endsWith("_HELMET") || n.endsWith("_HEAD") || n.endsWith("_SKULL")) {
            return 39;
        }
        if (n.endsWith("_CHESTPLATE") || m == Material.ELYTRA) {
            return 38;
        }
        if (n.endsWith("_LEGGINGS")) {
            return 37;
        }
        if (n.endsWith("_BOOTS")) {
            return 36;
        }
        return -1;
    }

    /** The raw slot of a slot of the own inventory in the view; -1 if the view does not show it. */
    private static int ownRawSlot(InventoryView view, int slot) {
        int top = view.getTopInventory().getSize();
        if (view.getType() == InventoryType.CRAFTING) {
            if (slot >= 36 && slot <= 39) {
                return top + (39 - slot);
            }
            if (slot == 40) {
                return top + 40;
            }
            return slot < 9 ? top + 4 + 27 + slot : top + 4 + slot - 9;
        }
        if (slot > 35) {
            return -1;
        }
        return slot < 9 ? top + 27 + slot : top + slot - 9;
    }

    private static SlotType slotType(InventoryView view, int raw, int slot, boolean top) {
        if (top) {
            if (view.getType() == InventoryType.CRAFTING) {
                return raw == 0 ? SlotType.RESULT : SlotType.CRAFTING;
            }
            return view.getType() == InventoryType.ANVIL && raw == 2 ? SlotType.RESULT : SlotType.CONTAINER;
        }
        if (slot >= 36 && slot <= 39) {
            return SlotType.ARMOR;
        }
        return slot < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor) {
        if (click.isShiftClick()) {
            return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        }
        if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            return current == null ? InventoryAction.NOTHING
                    : click == ClickType.DROP ? InventoryAction.DROP_ONE_SLOT : InventoryAction.DROP_ALL_SLOT;
        }
        if (current == null && cursor == null) {
            return InventoryAction.NOTHING;
        }
        if (cursor == null) {
            return click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        }
        if (current == null) {
            return click == ClickType.RIGHT ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        }
        if (current.isSimilar(cursor)) {
            return click == ClickType.RIGHT ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_SOME;
        }
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    /**
     * Shift-click: from an open inventory into the player's (hotbar from its end, then the rest
     * from its end); from the player's inventory into the open one; with nothing open, armour to
     * its free armour slot, else between hotbar and the rest.
     */
    private static void shiftMove(Player p, InventoryView view, Inventory inv, boolean top, int slot) {
        ItemStack stack = inv.getItem(slot);
        if (stack == null) {
            return;
        }
        PlayerInventory own = p.getInventory();
        List<Integer> order = new ArrayList<>();
        Inventory target;
        if (top) {
            target = own;
            for (int i = 8; i >= 0; i--) {
                order.add(i);
            }
            for (int i = 35; i >= 9; i--) {
                order.add(i);
            }
        } else if (view.getType() != InventoryType.CRAFTING) {
            target = view.getTopInventory();
            for (int i = 0; i < target.getSize(); i++) {
                order.add(i);
            }
        } else {
            target = own;
            int armor = armorSlot(stack.getType());
            if (armor >= 0 && slot != armor && own.getItem(armor) == null) {
                order.add(armor);
            } else if (slot < 9) {
                for (int i = 9; i < 36; i++) {
                    order.add(i);
                }
            } else if (slot < 36) {
                for (int i = 0; i < 9; i++) {
                    order.add(i);
                }
            } else {
                for (int i = 9; i < 36; i++) {
                    order.add(i);
                }
                for (int i = 0; i < 9; i++) {
                    order.add(i);
                }
            }
        }
        int max = stack.getMaxStackSize();
        for (int i : order) {
            ItemStack there = target.getItem(i);
            if (there != null && there.isSimilar(stack) && there.getAmount() < max) {
                int moved = Math.min(max - there.getAmount(), stack.getAmount());
                there.setAmount(there.getAmount() + moved);
                stack.setAmount(stack.getAmount() - moved);
            }
        }
        for (int i : order) {
            if (stack.getAmount() <= 0) {
                break;
            }
            if (target.getItem(i) == null) {
                int moved = Math.min(max, stack.getAmount());
                if (i >= 36 && i <= 39) {
                    moved = 1;
                }
                ItemStack put = stack.clone();
                put.setAmount(moved);
                target.setItem(i, put);
                stack.setAmount(stack.getAmount() - moved);
            }
        }
    }

    /**
     * Vanilla durability damage to a stack: PlayerItemDamageEvent, then (if not cancelled) the
     * damage on its meta; at the material's maximum it breaks (PlayerItemBreakEvent, one fewer).
     */
    private static void damage(Player p, ItemStack stack, int amount) {
        ItemMeta before = stack.getItemMeta();
        if (before != null && before.isUnbreakable()) {
            System.out.println(stack.getType() + " is unbreakable");
            return;
        }
        // The amount goes into the event as given, with no Unbreaking roll, unlike the server,
        // which applies Unbreaking before firing PlayerItemDamageEvent.
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(p, stack, amount);
        fire(event);
        System.out.println("PlayerItemDamageEvent " + stack.getType() + " damage " + amount + ": " + cancelled(event));
        if (event.isCancelled() || event.getDamage() <= 0 || stack.getAmount() <= 0) {
            return;
        }
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof Damageable)) {
            return;
        }
        Damageable d = (Damageable) meta;
        int max = stack.getType().getMaxDurability();
        d.setDamage(d.getDamage() + event.getDamage());
        stack.setItemMeta(d);
        if (d.getDamage() >= max) {
            fire(new PlayerItemBreakEvent(p, stack));
            System.out.println(p.getName() + "'s " + stack.getType() + " broke");
            stack.setAmount(stack.getAmount() - 1);
            if (stack.getAmount() > 0) {
                Damageable fresh = (Damageable) stack.getItemMeta();
                fresh.setDamage(0);
                stack.setItemMeta(fresh);
            }
        } else {
            System.out.println(stack.getType() + " damage now " + d.getDamage() + "/" + max);
        }
    }

    private static String xyz(Block b) {
        return b.getX() + "," + b.getY() + "," + b.getZ();
    }

    private static String xyz(Location l) {
        return num(l.getX()) + "," + num(l.getY()) + "," + num(l.getZ());
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
