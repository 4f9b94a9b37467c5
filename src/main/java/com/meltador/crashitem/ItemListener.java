/*
 * Routes Bukkit player, inventory, entity and block events to per-item scripts. Most handlers read
 * a script id from the stack's persistent data and call Scripts.getCompiledScript(id).run with an
 * action name such as "item_rightinteract", the event and a few extra arguments. The same listener
 * also places custom models from items that carry a model id, swaps helmet-behaviour items between
 * PAPER and a stored material around the helmet slot, keeps a custom durability counter in the
 * item's data, unlocks recipes on join and translates chat emotes. Two static maps are shared
 * state: players tracks which scripted items a player has been seen with, and blockFace keeps the
 * face of the block each player last clicked so later break and place scripts can read it.
 */
package com.meltador.crashitem;

import com.meltador.crashcore.model.CustomModel;
import com.meltador.crashcore.model.ModelEditor;
import com.meltador.crashcore.model.ModelEntity;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Vector;
import com.meltador.crashitem.data.FurnaceRecipe;
import com.meltador.crashitem.data.IRecipe;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Recipe;
import com.meltador.crashitem.data.ScriptFunctions;
import com.meltador.crashitem.data.Scripts;
import com.meltador.crashitem.data.emote.Emotes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;

public class ItemListener implements Listener {

    /**
     * Per-player set of script ids seen in that player's inventory. onToggleSneak only uses
     * whether a player has an entry at all, not what the set holds. Entries are added on join, by
     * clicks in the player's own inventory and by pickups, and dropped when a set empties or the
     * player quits.
     */
    public static HashMap<UUID, HashSet<UUID>> players = new HashMap<>();
    /**
     * Face of the block last clicked with a scripted item, read later by the break and place
     * handlers. Lookups there give null for a player who has not clicked yet. A player's entry
     * goes when he quits.
     */
    public static HashMap<Player, Vector> blockFace = new HashMap<>();

    /**
     * Records the clicked face, then runs the left or right interact script. If the item also
     * carries PLACE_CUSTOM_MODEL_KEY and no script cancelled the event, it ray traces from the
     * eyes and spawns the model where the ray hits.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        ItemStack itemstack = e.getItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        // UUID.fromString throws IllegalArgumentException on a value that is not a UUID, and
        // nothing here catches it.
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        BlockFace face = e.getBlockFace();
        // Turns the face into a unit offset. For example, a click on the top of a block gives UP,
        // whose mods are (0, 1, 0).
        Vector faceVect = new Vector(face.getModX(), face.getModY(), face.getModZ());
        blockFace.put(e.getPlayer(), faceVect);
        // Air clicks pass the block at the player's feet and false, and block clicks pass the
        // clicked block and true. The last argument says whether the main hand fired the event.
        // Any other action, such as PHYSICAL, runs no script but still records the face above.
        if(e.getAction() == Action.LEFT_CLICK_AIR) {
            Scripts.getCompiledScript(uuid).run("item_leftinteract", e.getPlayer(), e, itemstack, false,
                    e.getPlayer().getLocation().getBlock(), faceVect, e.getHand() == EquipmentSlot.HAND);
        } else if(e.getAction() == Action.LEFT_CLICK_BLOCK) {
            Scripts.getCompiledScript(uuid).run("item_leftinteract", e.getPlayer(), e, itemstack, true,
                   e.getClickedBlock(), faceVect, e.getHand() == EquipmentSlot.HAND);
        } else if(e.getAction() == Action.RIGHT_CLICK_AIR) {
            Scripts.getCompiledScript(uuid).run("item_rightinteract", e.getPlayer(), e, itemstack, false,
                    e.getPlayer().getLocation().getBlock(), faceVect, e.getHand() == EquipmentSlot.HAND);
        } else if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Scripts.getCompiledScript(uuid).run("item_rightinteract", e.getPlayer(), e, itemstack, true,
                    e.getClickedBlock(), faceVect, e.getHand() == EquipmentSlot.HAND);
        }
        if(!itemstack.getItemMeta().getPersistentDataContainer().has(Main.PLACE_CUSTOM_MODEL_KEY, PersistentDataType.STRING))
            return;
        // Checked after the scripts ran, so a script that cancels the interaction also stops the
        // model placement.
        if(e.isCancelled())
            return;
        Player p = e.getPlayer();
        // Looks at most 10 blocks ahead, ignores fluids and passable blocks, and uses a ray size
        // of 0.1. The filter drops the player himself so the ray starting at his eyes cannot hit
        // his own body.
        RayTraceResult result = p.getWorld().rayTrace(p.getEyeLocation(), p.getEyeLocation().getDirection(), 10, FluidCollisionMode.NEVER, true, 0.1, ent -> {
            if(ent == p) return false; return true;
        });
        if(result == null)
            return;
        org.bukkit.util.Vector loc = result.getHitPosition();
        if(loc == null)
            return;
        // getHitPosition gives the exact point of impact, not a block corner, so the free
        // placement below lands where the ray struck.
        String customModelId = itemstack.getItemMeta().getPersistentDataContainer().get(Main.PLACE_CUSTOM_MODEL_KEY, PersistentDataType.STRING);
        // A leading '#' snaps the model to the block grid
        boolean blockLikePlacement = customModelId.startsWith("#");
        if(blockLikePlacement)
            customModelId = customModelId.substring(1);
        CustomModel model = null;
        // The stored id is tried first as a UUID key. A non-UUID string throws, the throw is
        // swallowed, and the loop below then takes the first model whose name matches ignoring
        // case, in the map's iteration order.
        try {
            model = ModelEditor.models.get(UUID.fromString(customModelId));
        } catch (IllegalArgumentException ignored) {}
        if(model == null) {
            for(CustomModel m : ModelEditor.models.values()) {
                if(m.data.name.equalsIgnoreCase(customModelId)) {
                    model = m;
                    break;
                }
            }
        }
        if(model != null) {
            // Cancelled only once a model is found, so vanilla use of the item is suppressed only
            // when something is actually placed.
            e.setCancelled(true);
            Location origin;
            if(blockLikePlacement) {
                // getBlockX floors, so a hit at (10.3, 64.0, -3.7) gives block (10, 64, -4) and
                // origin (10.5, 64, -3.5), the centre of the block's floor. The yaw is snapped to
                // a cardinal direction and then turned by 180 so the model faces the player, and
                // the pitch is 0.
                origin = new Location(p.getWorld(), loc.getBlockX()+.5, loc.getBlockY(), loc.getBlockZ()+.5, getGridYaw(p.getLocation().getYaw())-180,0);
                // Skip placement if a model already sits at this grid position
                for(Entity ent : p.getWorld().getNearbyEntities(origin.clone().add(0,.5,0), .5, .5, .5)){
                    if(!ent.getPersistentDataContainer().has(ModelEditor.MODEL, PersistentDataType.STRING)){
                        continue;
                    }
                    ModelEntity ment = ModelEditor.entities.get(UUID.fromString(ent.getPersistentDataContainer().get(ModelEditor.MODEL, PersistentDataType.STRING)));
                    if(ment == null) continue;
                    // Compared with exact equality, so only a model whose stored origin equals
                    // this snapped origin counts. A freely placed model standing in the same block
                    // does not stop the placement.
                    if(ment.data.origin[0] == origin.getX() && ment.data.origin[1] == origin.getY() && ment.data.origin[2] == origin.getZ()) {
                        return;
                    }
                }
            } else {
                // Free placement uses the exact hit point and the player's unsnapped yaw turned by
                // 180.
                origin = new Location(p.getWorld(), loc.getX(), loc.getY(), loc.getZ(), p.getLocation().getYaw()-180,0);
            }

            // Each placed copy gets a fresh random entity id and refers back to the model through
            // model.data.uuid.
            ModelEntity entity = new ModelEntity(UUID.randomUUID(), model.data.uuid);
            entity.spawn(model, origin);

            // One item is used per placement in every game mode. A stack of 1 drops to amount 0,
            // which empties it.
            itemstack.setAmount(itemstack.getAmount()-1);
        }
    }

    /** Rounds a yaw to the nearest of the four cardinal directions. */
    public static float getGridYaw(float yaw) {
        // Bukkit yaw runs from -180 to 180. Tracing the bounds: 135 and -135 both give 180, 100
        // gives 90, 45 and 30 give 0, and -45 and -50 give -90. Any value outside the range, such
        // as 200, falls through to 0.
        if((yaw >= 135.0f && yaw <= 180.0f) || (yaw >= -180.0f && yaw <= -135.0f)) {
            return 180;
        } else if(yaw > -135.0f && yaw <= -45.0f) {
            return -90;
        } else if(yaw > 45.0f && yaw <= 135) {
            return 90;
        } else {
            return 0;
        }
    }

    /**
     * Runs item_dropclick with both the stack and the dropped Item entity, so the script can act
     * on the entity in the world.
     */
    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        Item item = e.getItemDrop();
        ItemStack itemstack = item.getItemStack();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_dropclick", e.getPlayer(), e, itemstack, item);
    }

    /**
     * Has no ignoreCancelled, so it runs for clicks that another listener has already cancelled,
     * unlike the cursor handler below.
     */
    @EventHandler
    public void onClickInventory(InventoryClickEvent e) {
        // Handles the stack in the clicked slot. onClickInventoryCursor handles the stack on the
        // cursor.
        ItemStack itemstack = e.getCurrentItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        // The id is parsed before this check, so a malformed id throws even when the clicker is
        // not a player.
        if(!(e.getWhoClicked() instanceof Player))
            return;
        Player p = (Player) e.getWhoClicked();
        UUID puuid = p.getUniqueId();
        // A click in the player's own inventory marks the script as present. A click in any other
        // inventory unmarks it, unless another stack of it stays in the player's inventory.
        if(p.getInventory() == e.getClickedInventory()) {
            HashSet<UUID> set = players.get(puuid);
            if(set == null) {
                set = new HashSet<>();
                players.put(puuid, set);
            }
            set.add(uuid);
        } else {
            HashSet<UUID> set = players.get(puuid);
            // InventoryClickEvent fires before the click is applied, so holds sees the player's
            // inventory as it was before this click. The id is removed only when no stack of it is
            // left there.
            if(set != null && !holds(p, uuid)){
                set.remove(uuid);
                if(set.isEmpty()) players.remove(puuid);
            }
        }
        // The slot index goes to the script as a double, followed by the current cursor stack.
        Scripts.getCompiledScript(uuid).run("item_clickinvaction", p, e, itemstack, (double)e.getSlot(), e.getCursor());
    }

    /**
     * ignoreCancelled is set, so clicks that are already cancelled skip this handler. It keeps the
     * players map in the same way as onClickInventory, but for the stack held on the cursor.
     */
    @EventHandler(ignoreCancelled = true)
    public void onClickInventoryCursor(InventoryClickEvent e) {
        ItemStack itemstack = e.getCursor();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        if(!(e.getWhoClicked() instanceof Player))
            return;
        Player p = (Player) e.getWhoClicked();
        UUID puuid = p.getUniqueId();
        if(p.getInventory() == e.getClickedInventory()) {
            HashSet<UUID> set = players.get(puuid);
            if(set == null) {
                set = new HashSet<>();
                players.put(puuid, set);
            }
            set.add(uuid);
        } else {
            HashSet<UUID> set = players.get(puuid);
            if(set != null && !holds(p, uuid)){
                set.remove(uuid);
                if(set.isEmpty()) players.remove(puuid);
            }
        }
        // The slot's item goes in the item position and this handler's cursor stack goes last,
        // the same order as item_clickinvaction above.
        Scripts.getCompiledScript(uuid).run("item_clickcursoraction", p, e, e.getCurrentItem(), (double)e.getSlot(), itemstack);
    }

    /**
     * Whether a stack in the player's inventory carries this script id.
     */
    private static boolean holds(Player p, UUID uuid) {
        // Returns on the first match. Stacks without meta are skipped, and the stored string is
        // compared with the id's text form, so case and format have to match exactly.
        for(ItemStack item : p.getInventory()) {
            if(item != null && item.hasItemMeta() && uuid.toString().equals(item.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING)))
                return true;
        }
        return false;
    }

    /**
     * Slot 39 is the helmet slot of a player inventory. A worn helmet-behaviour item is kept as
     * PAPER, and clicking it there turns it back into the material stored under
     * HELMET_BEHAVIOR_KEY so the stack leaves the slot as the real item. One tick later, whatever
     * helmet is then worn is turned back to PAPER if it carries the key.
     */
    @EventHandler
    public void onClickHelmetInventory(InventoryClickEvent e) {
        if(e.getSlot() != 39)
            return;
        ItemStack itemstack = e.getCurrentItem();
        if(itemstack == null)
            return;
        if(itemstack.getType() != Material.PAPER)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
            return;
        // Material.valueOf throws IllegalArgumentException when the stored name is not a Material
        // constant.
        Material mat = Material.valueOf(itemstack.getItemMeta().getPersistentDataContainer().get(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING));
        itemstack.setType(mat);
        // In creative mode the inventory is pushed to the client at once. One tick later a clone
        // of the changed stack is added if no equal stack is found in the inventory.
        // ItemStack.equals compares type, meta and amount, and only a count of zero has any
        // effect.
        if(e.getWhoClicked().getGameMode() == GameMode.CREATIVE) {
            ((Player)e.getWhoClicked()).updateInventory();

            Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
                int new_counter = 0;
                for(ItemStack item : e.getWhoClicked().getInventory()) {
                    if(item != null && item.equals(itemstack)) {
                        ++new_counter;
                    }
                }
                if(new_counter == 0) {
                    e.getWhoClicked().getInventory().addItem(itemstack.clone());
                }
            });
        }
        // Runs on the next tick, after the click has taken effect, so it sees the new helmet and
        // not the one that was clicked.
        Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
            PlayerInventory inv = e.getWhoClicked().getInventory();
            ItemStack helmet = inv.getHelmet();
            if(helmet == null) return;
            if(!helmet.hasItemMeta() || !helmet.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
                return;
            helmet.setType(Material.PAPER);
        });
    }

    /**
     * Covers putting a helmet-behaviour stack from the cursor into slot 39 of the player's own
     * inventory. The helmet is turned to PAPER on the next tick, once the stack has landed.
     */
    @EventHandler
    public void onClickHelmetInventoryCursor(InventoryClickEvent e) {
        if(e.getSlot() != 39)
            return;
        if(e.getClickedInventory() != e.getWhoClicked().getInventory())
            return;
        ItemStack itemstack = e.getCursor();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
            return;
        Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
            PlayerInventory inv = e.getWhoClicked().getInventory();
            ItemStack helmet = inv.getHelmet();
            if(helmet == null) return;
            if(!helmet.hasItemMeta() || !helmet.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
                return;
            helmet.setType(Material.PAPER);
        });
    }

    /**
     * A shift-click can move an armour item into the helmet slot, so any shift-click on a keyed
     * stack in the player's own inventory, in any slot, schedules the same next-tick PAPER
     * conversion.
     */
    @EventHandler
    public void onShiftClickHelmetInventory(InventoryClickEvent e) {
        if(!e.isShiftClick())
            return;

        if(e.getClickedInventory() != e.getWhoClicked().getInventory())
            return;
        ItemStack itemstack = e.getCurrentItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
            return;
        Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
            PlayerInventory inv = e.getWhoClicked().getInventory();
            ItemStack helmet = inv.getHelmet();
            if(helmet == null) return;
            if(!helmet.hasItemMeta() || !helmet.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
                return;
            helmet.setType(Material.PAPER);
        });
    }

    /**
     * Right-clicking with a keyed item can equip it through vanilla. On the next tick the worn
     * helmet becomes PAPER, and a keyed PAPER stack now in the main hand gets its stored material
     * back. The inventory is then pushed to the client.
     */
    @EventHandler
    public void onInteractHelmet(PlayerInteractEvent e) {
        ItemStack itemstack = e.getItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
            return;
        if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
                PlayerInventory inv = e.getPlayer().getInventory();
                ItemStack helmet = inv.getHelmet();
                if(helmet != null) {
                    if(helmet.hasItemMeta() && helmet.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
                        helmet.setType(Material.PAPER);
                }
                ItemStack hand = inv.getItemInMainHand();
                if(hand != null) {
                    if(hand.hasItemMeta() && hand.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING) && hand.getType() == Material.PAPER) {
                        Material mat = Material.valueOf(hand.getItemMeta().getPersistentDataContainer().get(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING));
                        hand.setType(mat);
                    }
                }
                e.getPlayer().updateInventory();
            });
        }
    }

    /**
     * Restores the stored material on the stack in helmet slot 39 when its wearer dies, so the
     * stack no longer shows as PAPER.
     */
    @EventHandler
    public void onDeathHelmet(PlayerDeathEvent e) {
        ItemStack itemstack = e.getEntity().getInventory().getItem(39);
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING))
            return;
        Material mat = Material.valueOf(itemstack.getItemMeta().getPersistentDataContainer().get(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING));
        itemstack.setType(mat);
    }

    /**
     * Rebuilds the player's players entry from every inventory slot, then unlocks each active,
     * unlocking recipe of every loaded item.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        UUID puuid = p.getUniqueId();
        PlayerInventory inventory = p.getInventory();
        for(int i = 0; i < inventory.getSize(); ++i) {
            ItemStack itemstack = inventory.getItem(i);
            if(itemstack == null)
                continue;
            if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
                continue;
            UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
            HashSet<UUID> set = players.get(puuid);
            if(set == null) {
                set = new HashSet<>();
                players.put(puuid, set);
            }
            set.add(uuid);
        }
        for(com.meltador.crashitem.data.Item item : Items.items.values()) {
            for(Map.Entry<UUID, IRecipe> entry : item.data.recipes.entrySet()) {
                if(entry.getValue() instanceof Recipe) {
                    Recipe recipe = (Recipe) entry.getValue();
                    if(!recipe.active || !recipe.unlocks)
                        continue;
                    // The key is the item id followed directly by the recipe's UUID, in the
                    // plugin's namespace. discoverRecipe looks the key up among the registered
                    // recipes, so this format has to stay in step with the place where the recipes
                    // are registered.
                    p.discoverRecipe(new NamespacedKey(Main.INSTANCE, item.data.id + entry.getKey().toString()));
                } else if(entry.getValue() instanceof FurnaceRecipe) {
                    FurnaceRecipe recipe = (FurnaceRecipe) entry.getValue();
                    if(!recipe.active || !recipe.unlocks)
                        continue;
                    // A furnace recipe can exist once per cooking block. Each kind has its own key
                    // suffix: f for furnace, s for smoker, b for blasting and c for campfire. A
                    // recipe with all four flags set unlocks four keys.
                    if(recipe.furnace) {
                        p.discoverRecipe(new NamespacedKey(Main.INSTANCE, item.data.id + entry.getKey().toString()+"f"));
                    }
                    if(recipe.smoker) {
                        p.discoverRecipe(new NamespacedKey(Main.INSTANCE, item.data.id + entry.getKey().toString()+"s"));
                    }
                    if(recipe.blasting) {
                        p.discoverRecipe(new NamespacedKey(Main.INSTANCE, item.data.id + entry.getKey().toString()+"b"));
                    }
                    if(recipe.campfire) {
                        p.discoverRecipe(new NamespacedKey(Main.INSTANCE, item.data.id + entry.getKey().toString()+"c"));
                    }
                }
            }
        }
    }

    /**
     * Drops both per-player entries so the static maps do not keep players who have left.
     * blockFace is keyed by the Player object, not the UUID.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID puuid = p.getUniqueId();
        players.remove(puuid);
        blockFace.remove(p);
    }

    /**
     * The players map is only a quick filter here. For a tracked player every slot is scanned
     * again and item_shiftaction runs once per scripted stack, with its slot and whether he is now
     * sneaking. Two stacks sharing one script id therefore run it twice.
     */
    @EventHandler
    public void onToggleSneak(PlayerToggleSneakEvent e) {
        Player p = e.getPlayer();
        UUID puuid = p.getUniqueId();
        if(!players.containsKey(puuid))
            return;
        PlayerInventory inventory = p.getInventory();
        for(int i = 0; i < inventory.getSize(); ++i) {
            ItemStack itemstack = inventory.getItem(i);
            if(itemstack == null)
                continue;
            if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
                continue;
            UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
            Scripts.getCompiledScript(uuid).run("item_shiftaction", p, e, itemstack, (double)i, e.isSneaking());
        }
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        Player p = e.getPlayer();
        // Reads the stack from the hand that fired the event. This event can fire once for each
        // hand, with each hand's own item.
        ItemStack itemstack = p.getInventory().getItem(e.getHand());
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_entityinteract", p, e, itemstack, e.getRightClicked(), e.getHand() == EquipmentSlot.HAND);
    }

    @EventHandler
    public void onDamageEntity(EntityDamageByEntityEvent e) {
        // Only direct hits by a player pass. For a projectile the damager is the projectile
        // itself, so shots skip this handler.
        if(!(e.getDamager() instanceof Player))
            return;
        Player p = (Player)e.getDamager();
        ItemStack itemstack = p.getInventory().getItemInMainHand();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_damageaction", p, e, itemstack, e.getEntity());
    }

    /**
     * A damaged player first runs item_damagedaction for the scripted items in both hands, main
     * hand first. If he is blocking, the item in use then also runs item_blockaction, so a
     * scripted shield can get both calls for one hit.
     */
    @EventHandler
    public void onDamagedEntity(EntityDamageByEntityEvent e) {
        if(e.getEntity() instanceof Player) {
            Player p = (Player)e.getEntity();
            ItemStack[] hands = { p.getInventory().getItemInMainHand(), p.getInventory().getItemInOffHand() };
            for(int i = 0; i < hands.length; ++i) {
                ItemStack itemstack = hands[i];
                if(itemstack == null)
                    continue;
                if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
                    continue;
                UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
                Scripts.getCompiledScript(uuid).run("item_damagedaction", p, e, itemstack, e.getDamager());
            }
        }
        if(e.getEntity() instanceof Player) {
            Player p = (Player)e.getEntity();
            if(!p.isBlocking())
                return;
            ItemStack itemstack = p.getItemInUse();
            if(itemstack == null)
                return;
            if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
                return;
            UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
            Scripts.getCompiledScript(uuid).run("item_blockaction", p, e, itemstack, e.getDamager());
        }
    }

    @EventHandler
    public void onBreakBlock(BlockBreakEvent e) {
        Player p = e.getPlayer();
        ItemStack itemstack = p.getEquipment().getItemInMainHand();
        // Set.remove returns true only if the block was listed, so each block recorded in
        // FunctionsManager.brokenBlocks skips this handler once and is cleared by the same call.
        if(FunctionsManager.brokenBlocks.remove(e.getBlock())) {
            return;
        }
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        // The player is listed in FunctionsManager.playerBreaker only while the break script runs,
        // and removed right after. An exception from the script would leave him listed.
        FunctionsManager.playerBreaker.add(p);
        // blockFace.get gives null for a player who has not clicked with a scripted item since
        // joining, and the script receives that null.
        Scripts.getCompiledScript(uuid).run("item_breakaction", p, e, itemstack, e.getBlock(), blockFace.get(p));
        FunctionsManager.playerBreaker.remove(p);
    }

    @EventHandler
    public void onPlaceBlock(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        ItemStack itemstack = e.getItemInHand();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        // The face passed here is the one recorded by onInteract, and it is null if there was
        // none.
        Scripts.getCompiledScript(uuid).run("item_placeaction", p, e, itemstack, e.getBlock(), blockFace.get(p));
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        ItemStack itemstack = e.getPlayer().getItemInUse();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_consumeaction", e.getPlayer(), e, itemstack);
        // Handing the same stack back to the event makes any change the script made to it apply to
        // the item that is consumed.
        e.setItem(itemstack);
    }

    @EventHandler
    public void onItemBreak(PlayerItemBreakEvent e) {
        ItemStack itemstack = e.getBrokenItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        // Unlike most actions, this script gets no event, only the player and the broken stack.
        Scripts.getCompiledScript(uuid).run("item_breakitemaction", e.getPlayer(), itemstack);
    }

    @EventHandler
    public void onItemDamagesWithBlock(BlockBreakEvent e) {
        ItemStack itemstack = e.getPlayer().getInventory().getItemInMainHand();
        if(e.getPlayer().getGameMode() == GameMode.CREATIVE)
            return;
        // Items with a vanilla durability are charged by the damage event vanilla fires for the
        // break (onItemDamages), so only the others are charged here.
        if(itemstack.getItemMeta() instanceof Damageable && itemstack.getType().getMaxDurability() == 0) {

            // Swords cost 2 durability per block broken and other items cost 1 (a sword has a
            // vanilla durability, so its damage event charges it). The item breaks once its custom
            // durability is used up.
            if(!damage(itemstack, itemstack.getType().toString().endsWith("_SWORD") ? 2 : 1)
                    && itemstack.getItemMeta().getPersistentDataContainer().has(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING)) {
                // damage returns false either when the item has no custom durability or when its
                // counter ran out. The data check above rules out the first case, so this block
                // only sees used-up items.
                Damageable d = (Damageable) itemstack.getItemMeta();
                if(d.getDamage() >= itemstack.getType().getMaxDurability()) {
                    Player p = e.getPlayer();
                    // Deferred one tick. The task plays the break animation, fires
                    // PlayerItemBreakEvent so onItemBreak runs the item's break script, and then
                    // sets the amount to 0 to remove the stack.
                    Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
                        p.playEffect(EntityEffect.BREAK_EQUIPMENT_MAIN_HAND);
                        PlayerItemBreakEvent ev = new PlayerItemBreakEvent(p, itemstack);
                        Bukkit.getPluginManager().callEvent(ev);
                        itemstack.setAmount(0);
                    });
                }
            }
        }
    }

    @EventHandler
    public void onItemDamages(PlayerItemDamageEvent e) {
        ItemStack itemstack = e.getItem();
        // Vanilla damage is cancelled whenever the custom counter took the hit and the item
        // survived. When damage returns false, because the item has no custom durability or it
        // just reached zero with the bar set to full, vanilla damage goes ahead.
        e.setCancelled(damage(itemstack, e.getDamage()));
    }

    /**
     * Returns true when the custom counter was lowered and the item survives. Returns false when
     * there is nothing to track or the counter reached zero. Values that are not numbers make
     * Integer.parseInt throw NumberFormatException.
     */
    public boolean damage(ItemStack itemstack, int damage) {
        if(itemstack == null)
            return false;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING))
            return false;
        // Stored as "max%current%lorePos%loreFormat"
        String content = itemstack.getItemMeta().getPersistentDataContainer().get(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING);

        int first = content.indexOf("%");
        int second = content.indexOf("%", first+1);
        int third = content.indexOf("%", second+1);
        int max = Integer.parseInt(content.substring(0, first));
        int current = Integer.parseInt(content.substring(first+1, second));
        int lorePos = Integer.parseInt(content.substring(second+1, third));
        String loreFormat = content.substring(third+1, content.length());

        int maxDurability = itemstack.getType().getMaxDurability();
        Damageable dam = (Damageable) itemstack.getItemMeta();

        current -= damage;
        // At zero or below the bar is set to full and the stored string is left unchanged, so the
        // counter in the data never goes below its last positive value.
        if(current <= 0) {
            dam.setDamage(maxDurability);
            itemstack.setItemMeta(dam);
            return false;
        }
        // The bar shows the fraction used, capped at 0.999 so it never reaches full while the item
        // lives. With max 100, current 39 and a vanilla max of 250: 0.61 × 250 = 152.5, which
        // truncates to 152. An item with a vanilla max of 0 always gets 0.
        dam.setDamage((int)(Math.min((double)(max-current)/max, 0.999)*maxDurability));
        // Fills the placeholders with the new numbers. With the example above, the lore line at
        // index 2 becomes "Dur 39/100".
        ScriptFunctions.setLoreLine(dam, lorePos, loreFormat.replace("%current%", ""+current).replace("%max%", ""+max));
        // Writes back the same four-field layout with the new current value, so the next call
        // parses it the same way.
        dam.getPersistentDataContainer().set(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING, max+"%"+current+"%"+lorePos+"%"+loreFormat);
        itemstack.setItemMeta(dam);
        return true;
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        Item item = e.getItem();
        ItemStack itemstack = item.getItemStack();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        // Any entity can pick up the item and run the script, but only players are added to the
        // players map.
        if(e.getEntity() instanceof Player)
            players.computeIfAbsent(e.getEntity().getUniqueId(), k -> new HashSet<>()).add(uuid);
        Scripts.getCompiledScript(uuid).run("item_pickupaction", e.getEntity(), e, itemstack, item);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        // LOWEST priority runs before the other listeners, so they all see the translated message.
        // This event is usually fired off the main server thread, so translate runs there too.
        e.setMessage(Emotes.translate(e.getMessage(), e.getPlayer()));
    }


    /**
     * getMainHandItem is the stack moving into the main hand, that is, the one that was in the off
     * hand. LOW priority lets the script run before NORMAL listeners. If the script cancels, the
     * stack, with any changes the script made, is written back into the off hand it came from.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onSwapToMainHand(PlayerSwapHandItemsEvent e) {
        ItemStack itemstack = e.getMainHandItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_swapitemaction", e.getPlayer(), e, itemstack, true);
        if(e.isCancelled()) {
            e.getPlayer().getInventory().setItemInOffHand(itemstack);
        }
    }
    /**
     * The mirror of the method above: the stack moving into the off hand runs the same action with
     * false. If the event is cancelled, the stack is written back into the main hand.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onSwapToOffHand(PlayerSwapHandItemsEvent e) {
        ItemStack itemstack = e.getOffHandItem();
        if(itemstack == null)
            return;
        if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
            return;
        UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
        Scripts.getCompiledScript(uuid).run("item_swapitemaction", e.getPlayer(), e, itemstack, false);
        if(e.isCancelled()) {
            e.getPlayer().getInventory().setItemInMainHand(itemstack);
        }
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        // Slots 0 and 1 are the two anvil inputs. Each scripted input runs item_prepareanvilaction
        // with its slot index, the rename text or "" when there is none, and the repair cost, the
        // numbers passed as doubles.
        for(int i = 0; i < 2; ++i) {
            ItemStack itemstack = inv.getItem(i);
            if(itemstack == null)
                continue;
            if(!itemstack.hasItemMeta() || !itemstack.getItemMeta().getPersistentDataContainer().has(Main.SCRIPT_KEY, PersistentDataType.STRING))
                continue;
            UUID uuid = UUID.fromString(itemstack.getItemMeta().getPersistentDataContainer().get(Main.SCRIPT_KEY, PersistentDataType.STRING));
            Scripts.getCompiledScript(uuid).run("item_prepareanvilaction", itemstack, inv, (double)i, e, inv.getRenameText() == null ? "" : inv.getRenameText(), (double)inv.getRepairCost());
        }
    }

}
