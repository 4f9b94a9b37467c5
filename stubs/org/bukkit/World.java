// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The one world: a flat floor (every block below y = 64 is stone, everything above is air, except
 * blocks set since) and the entities in it.
 */
public class World {

    private final String name;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<List<Integer>, Material> changedBlocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Material getType(int x, int y, int z) {
        Material m = changedBlocks.get(List.of(x, y, z));
        if (m != null) {
            return m;
        }
        return y < 64 ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        changedBlocks.put(List.of(x, y, z), type);
    }

    /**
     * Adds an entity of that type at the location (players and dropped items come from joining
     * and {@link #dropItem}).
     */
    public Entity spawnEntity(Location location, EntityType type) {
        if (type == EntityType.PLAYER || type == EntityType.DROPPED_ITEM) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.name());
        }
        Entity entity = type == EntityType.ARMOR_STAND ? new ArmorStand(location.clone())
                : new Entity(type, location.clone());
        addEntity(entity);
        return entity;
    }

    /**
     * Puts a copy of the stack on the ground at the location as an item entity.
     */
    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(location.clone(), item.clone());
        addEntity(entity);
        return entity;
    }

    /**
     * Adds an entity (a joining player, a spawned entity) to this world.
     */
    public void addEntity(Entity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    /**
     * Takes an entity (a player who quits) out of this world.
     */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    /**
     * The entities still in the world (removed ones are dropped here).
     */
    public List<Entity> getEntities() {
        entities.values().removeIf(e -> !e.isValid());
        return new ArrayList<>(entities.values());
    }

    /**
     * Every entity whose box overlaps the box of half-sizes x, y, z around the location.
     */
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            double[] b = box(e, 0);
            if (b[0] <= location.getX() + x && b[3] >= location.getX() - x
                    && b[1] <= location.getY() + y && b[4] >= location.getY() - y
                    && b[2] <= location.getZ() + z && b[5] >= location.getZ() - z) {
                list.add(e);
            }
        }
        return list;
    }

    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        return rayTrace(start, direction, maxDistance, FluidCollisionMode.NEVER, true, 0, e -> false);
    }

    /**
     * The nearer of the first solid block and the first entity (its box grown by raySize, taken
     * if the filter accepts it) along the ray, or null if neither is within maxDistance. A ray
     * that starts inside an entity's box hits where it leaves the box.
     */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize,
            Predicate<Entity> filter) {
        double len = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY()
                + direction.getZ() * direction.getZ());
        if (len == 0) {
            return null;
        }
        double[] o = { start.getX(), start.getY(), start.getZ() };
        double[] d = { direction.getX() / len, direction.getY() / len, direction.getZ() / len };
        RayTraceResult blockHit = null;
        double blockDistance = maxDistance;

        int[] cell = { (int) Math.floor(o[0]), (int) Math.floor(o[1]), (int) Math.floor(o[2]) };
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tMax[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : ((cell[i] + (step[i] > 0 ? 1 : 0)) - o[i]) / d[i];
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[i]);
        }
        if (getType(cell[0], cell[1], cell[2]) != Material.AIR) {
            blockHit = new RayTraceResult(new Vector(o[0], o[1], o[2]), getBlockAt(cell[0], cell[1], cell[2]), null);
            blockDistance = 0;
        } else {
            while (true) {
                int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
                double t = tMax[axis];
                if (t > maxDistance) {
                    break;
                }
                cell[axis] += step[axis];
                tMax[axis] += tDelta[axis];
                if (getType(cell[0], cell[1], cell[2]) != Material.AIR) {
                    blockHit = new RayTraceResult(new Vector(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t),
                            getBlockAt(cell[0], cell[1], cell[2]), face(axis, -step[axis]));
                    blockDistance = t;
                    break;
                }
            }
        }

        RayTraceResult entityHit = null;
        double entityDistance = blockDistance;
        for (Entity e : getEntities()) {
            if (filter != null && !filter.test(e)) {
                continue;
            }
            double[] b = box(e, raySize);
            double tMin = Double.NEGATIVE_INFINITY;
            double tOut = Double.POSITIVE_INFINITY;
            int minAxis = -1;
            int outAxis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++) {
                if (d[i] == 0) {
                    miss = o[i] < b[i] || o[i] > b[i + 3];
                    continue;
                }
                double t1 = (b[i] - o[i]) / d[i];
                double t2 = (b[i + 3] - o[i]) / d[i];
                double near = Math.min(t1, t2);
                double far = Math.max(t1, t2);
                if (near > tMin) {
                    tMin = near;
                    minAxis = i;
                }
                if (far < tOut) {
                    tOut = far;
                    outAxis = i;
                }
            }
            if (miss || tMin > tOut || tOut < 0) {
                continue;
            }
            double t = tMin;
            BlockFace hitFace = minAxis < 0 ? null : face(minAxis, d[minAxis] > 0 ? -1 : 1);
            if (t < 0) {
                t = tOut;
                hitFace = outAxis < 0 ? null : face(outAxis, d[outAxis] > 0 ? 1 : -1);
            }
            if (t <= entityDistance && (entityHit == null || t < entityDistance)) {
                entityDistance = t;
                entityHit = new RayTraceResult(new Vector(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t), e, hitFace);
            }
        }
        return entityHit != null ? entityHit : blockHit;
    }

    private static BlockFace face(int axis, int sign) {
        switch (axis) {
            case 0:
                return sign > 0 ? BlockFace.EAST : BlockFace.WEST;
            case 1:
                return sign > 0 ? BlockFace.UP : BlockFace.DOWN;
            default:
                return sign > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        }
    }

    /** minX, minY, minZ, maxX, maxY, maxZ of the entity's box grown by grow. */
    private static double[] box(Entity e, double grow) {
        Location l = e.getLocation();
        double w = e.getWidth() / 2 + grow;
        return new double[] { l.getX() - w, l.getY() - grow, l.getZ() - w,
                l.getX() + w, l.getY() + e.getHeight() + grow, l.getZ() + w };
    }
}
