/*
 * Persists and applies one vanilla Material's custom setup: its crafting, cooking and stonecutter
 * recipes, its blocked recipe keys and its script ids. loadRecipe and unloadRecipe only queue
 * their work on the server scheduler. reloadRecipe queues the unload task ahead of the load task,
 * so the old keys are cleared before the recipes are added again. Each recipe key is the material
 * name followed by the recipe UUID, plus a one-letter suffix for each cooking type. Ingredient
 * strings pass through getRecipeChoice, which accepts material names, '#' tags, numeric custom
 * item ids, or comma-separated mixes of these.
 */
package com.meltador.crashitem.data.vanilla;

import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;
import com.meltador.crashitem.data.FurnaceRecipe;
import com.meltador.crashitem.data.IRecipe;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Recipe;
import com.meltador.crashitem.data.Scripts;
import com.meltador.crashitem.data.StonecutterRecipe;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

public class VanillaItem {
	/**
	 * Shared with the VanillaItems registry and read by the queued tasks when they run, so edits
	 * made after a task is queued can still affect it.
	 */
	public VanillaItemData2 data;

	/**
	 * Sets both timestamps to the current epoch second and both user fields to the creator. It
	 * registers no recipes, because the new recipes map is empty.
	 */
	public VanillaItem(Material type, UUID createdBy) {
		this.data = new VanillaItemData2();
		this.data.type = type;
		this.data.createdBy = createdBy;
		this.data.createdOn = Instant.now().getEpochSecond();
		this.data.modifiedBy = createdBy;
		this.data.modifiedOn = Instant.now().getEpochSecond();

		// The script gets a fresh random id and is saved before it is put into Scripts.scripts.
		UUID scriptUUID = UUID.randomUUID();
		this.data.scripts.add(scriptUUID);

		EditorFile2 script = new EditorFile2();
		Scripts.save(scriptUUID, script);
		Scripts.scripts.put(scriptUUID, script);
	}

	/**
	 * Used for data read from disk; reloadRecipe clears any recipes already registered under this
	 * item's keys before adding the data's recipes.
	 */
	public VanillaItem(VanillaItemData2 data) {
		this.data = data;
		reloadRecipe();
	}

	/**
	 * Writes to the vanillaitems folder under the material's enum name, e.g. DIAMOND.dat; failures
	 * are printed and not rethrown.
	 */
	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "vanillaitems");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			SLAPI.save(data, new File(folder, data.type + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "vanillaitems");
		try {
			// File.delete returns false rather than throwing when the file is missing.
			new File(folder, data.type + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (UUID uuid : data.scripts) {
			Scripts.remove(uuid);
		}

		// Runs after the file and the scripts are gone and only queues the unload, so the recipes
		// stay registered until the task runs.
		unloadRecipe();
	}

	public void reloadRecipe() {
		unloadRecipe();
		loadRecipe();
	}

	/**
	 * Key suffixes are f (furnace), s (smoker), b (blasting) and c (campfire); crafting and
	 * stonecutter recipes use the bare key. All five keys are removed whatever the recipe type,
	 * and removeRecipe just returns false for keys that are absent. The map is copied when the
	 * task is queued, so a recipe removed from it before the task runs is unloaded too.
	 */
	public void unloadRecipe() {
		HashMap<UUID, IRecipe> recipes = new HashMap<>(data.recipes);
		Bukkit.getScheduler().runTask(Main.INSTANCE, new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<UUID, IRecipe> recipe : recipes.entrySet()) {
					String s = recipe.getKey().toString();
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "f"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "s"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "b"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "c"));
				}
			}
		});
	}

	/**
	 * Removes the same five keys per recipe without scheduling, so the caller must already be on
	 * the main server thread; it reads the live map, so entries removed from data.recipes
	 * beforehand are left registered.
	 */
	public void unloadRecipeInBukkitThread() {
		for (Map.Entry<UUID, IRecipe> recipe : data.recipes.entrySet()) {
			String s = recipe.getKey().toString();
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "f"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "s"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "b"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.type + s + "c"));
		}
	}

	/**
	 * Grid slot i (row-major 0-8) always uses character i, even after the shape is trimmed, so
	 * setIngredient can use shapedChars[i] directly.
	 */
	private static final char[] shapedChars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i' };

	/**
	 * The task reads data.recipes when it runs, not when it is queued, and removes blocked recipes
	 * only after every recipe has been added.
	 */
	public void loadRecipe() {
		Bukkit.getScheduler().runTask(Main.INSTANCE, new Runnable() {
			@Override
			public void run() {
				// The label lets a bad ingredient skip the whole recipe via continue recipeLoop,
				// before it is ever added.
				recipeLoop: for (Map.Entry<UUID, IRecipe> recipe : data.recipes.entrySet()) {
					IRecipe ir = recipe.getValue();
					if (ir instanceof Recipe) {
						Recipe value = (Recipe) ir;
						if (!value.active) {
							continue;
						}
						// Each non-blank slot adds one ingredient; its position in the array does
						// not matter.
						if (value.shapeless) {
							ShapelessRecipe rec = new ShapelessRecipe(
									new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString()),
									new ItemStack(data.type, value.amount));
							for (String str : value.items) {
								if (str == null || str.isBlank()) {
									continue;
								}
								try {
									RecipeChoice recipeChoice = getRecipeChoice(str);
									rec.addIngredient(recipeChoice);
								} catch (IllegalArgumentException e) {
									System.out.println("Invalid recipe saved on vanilla item " + data.type);
									continue recipeLoop;
								}

							}
							Bukkit.addRecipe(rec);
						} else {
							ShapedRecipe rec = new ShapedRecipe(
									new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString()),
									new ItemStack(data.type, value.amount));

							// value.items is read as a row-major 3x3 grid and must hold at most
							// nine entries.
							boolean[] shape = new boolean[9];
							for (int i = 0; i < value.items.length; i++) {
								String str = value.items[i];
								if (str == null || str.isBlank()) {
									continue;
								}
								shape[i] = true;
							}

							// Finds the bounding box of the filled slots. With slots 4 and 7
							// filled, rows run 1..2 and columns 1..1, which gives rows=2, cols=1
							// and the shape {"e","h"}.
							int minRow = 3, maxRow = -1, minCol = 3, maxCol = -1;

							for (int i = 0; i < 9; i++) {
								if (!shape[i])
									continue;
								int row = i / 3;
								int col = i % 3;
								minRow = Math.min(minRow, row);
								maxRow = Math.max(maxRow, row);
								minCol = Math.min(minCol, col);
								maxCol = Math.max(maxCol, col);
							}

							// The starting values 3 and -1 stay unchanged only when no slot is
							// filled.
							if (maxRow == -1) // No ingredients, skip recipe
								continue;

							int rows = maxRow - minRow + 1;
							int cols = maxCol - minCol + 1;

							// A gap inside the box becomes a space; slots 0 and 2 alone give the
							// row "a c".
							String[] shapeRows = new String[rows];
							for (int r = 0; r < rows; r++) {
								StringBuilder sb = new StringBuilder();
								for (int c = 0; c < cols; c++) {
									int index = (minRow + r) * 3 + (minCol + c);
									if (shape[index]) {
										sb.append(shapedChars[index]);
									} else {
										sb.append(' ');
									}
								}
								shapeRows[r] = sb.toString();
							}

							if (rows == 1) {
								rec.shape(shapeRows[0]);
							} else if (rows == 2) {
								rec.shape(shapeRows[0], shapeRows[1]);
							} else {
								rec.shape(shapeRows[0], shapeRows[1], shapeRows[2]);
							}

							// Uses the same blank test as the shape pass, so every character in
							// the shape gets an ingredient and no other character does.
							for (int i = 0; i < value.items.length; i++) {
								String str = value.items[i];
								if (str == null || str.isBlank()) {
									continue;
								}
								try {
									RecipeChoice recipeChoice = getRecipeChoice(str);
									rec.setIngredient(shapedChars[i], recipeChoice);
								} catch (IllegalArgumentException e) {
									System.out
											.println("Invalid crafting recipe saved on vanilla item " + data.type);
									continue recipeLoop;
								}
							}

							Bukkit.addRecipe(rec);
						}

						// Only players online right now discover the recipe. A recipe skipped by
						// continue never reaches this step.
						if (value.unlocks) {
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.discoverRecipe(new NamespacedKey(Main.INSTANCE,
										data.type + recipe.getKey().toString()));
							}
						}
					} else if (ir instanceof FurnaceRecipe) {
						FurnaceRecipe value = (FurnaceRecipe) ir;
						if (!value.active) {
							continue;
						}
						ItemStack item = new ItemStack(data.type, value.amount);
						try {
							// One choice is shared by up to four cooking recipes. If any of them
							// throws IllegalArgumentException, the remaining types and the
							// discovery step are skipped.
							RecipeChoice recipeChoice = getRecipeChoice(value.input);

							if (value.furnace) {
								Bukkit.addRecipe(new org.bukkit.inventory.FurnaceRecipe(
										new NamespacedKey(Main.INSTANCE,
												data.type + recipe.getKey().toString() + "f"),
										item, recipeChoice, value.experience, value.time));
							}
							if (value.smoker) {
								Bukkit.addRecipe(new SmokingRecipe(
										new NamespacedKey(Main.INSTANCE,
												data.type + recipe.getKey().toString() + "s"),
										item, recipeChoice, value.experience, value.time / 2));
							}
							if (value.blasting) {
								Bukkit.addRecipe(new BlastingRecipe(
										new NamespacedKey(Main.INSTANCE,
												data.type + recipe.getKey().toString() + "b"),
										item, recipeChoice, value.experience, value.time / 2));
							}
							if (value.campfire) {
								Bukkit.addRecipe(new CampfireRecipe(
										new NamespacedKey(Main.INSTANCE,
												data.type + recipe.getKey().toString() + "c"),
										item, recipeChoice, value.experience, value.time));
							}
						} catch (IllegalArgumentException e) {
							System.out.println("Invalid recipe saved on vanilla item " + data.type);
							continue;
						}

						// Discovers exactly the suffixed keys of the cooking types that were
						// enabled above.
						if (value.unlocks) {
							for (Player p : Bukkit.getOnlinePlayers()) {
								if (value.furnace) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString() + "f"));
								}
								if (value.smoker) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString() + "s"));
								}
								if (value.blasting) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString() + "b"));
								}
								if (value.campfire) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString() + "c"));
								}
							}
						}
					} else if (ir instanceof StonecutterRecipe) {
						StonecutterRecipe value = (StonecutterRecipe) ir;
						if (!value.active) {
							continue;
						}
						ItemStack item = new ItemStack(data.type, value.amount);
						try {
							RecipeChoice recipeChoice = getRecipeChoice(value.input);

							// Uses the bare key, like crafting recipes, so the bare-key removal in
							// unloadRecipe covers it.
							Bukkit.addRecipe(new StonecuttingRecipe(
									new NamespacedKey(Main.INSTANCE,
											data.type + recipe.getKey().toString()),
									item, recipeChoice));
						} catch (IllegalArgumentException e) {
							System.out.println("Invalid recipe saved on vanilla item " + data.type);
						}
					}
				}
				// Each entry has the form namespace:key and names a recipe that this task removes
				// after its own recipes are added.
				for (String r : data.blockedRecipe) {
					String[] rData = r.split(":");
					Bukkit.removeRecipe(new NamespacedKey(rData[0], rData[1]));
				}
			}
		});
	}

	/**
	 * If any comma-separated part is an exact custom item, the result is an ExactChoice, with
	 * plain materials wrapped as ItemStacks. Otherwise the parts merge into one deduplicated
	 * MaterialChoice; "oak_planks, #logs", for example, yields a MaterialChoice.
	 * NumberFormatException extends IllegalArgumentException, so the catches in loadRecipe also
	 * catch unknown names.
	 */
	private RecipeChoice getRecipeChoice(String str)
			throws NumberFormatException, IllegalArgumentException {
		if (str.contains(",")) {
			String[] parts = str.split(",");
			HashSet<ItemStack> items = new HashSet<>();
			boolean allMaterial = true;
			for (String part : parts) {
				RecipeChoice choice = getSingleRecipeChoice(part.trim());
				if (choice == null) {
					return null;
				}
				if (choice instanceof RecipeChoice.ExactChoice) {
					allMaterial = false;
					for (ItemStack item : ((RecipeChoice.ExactChoice) choice).getChoices()) {
						items.add(item);
					}
				} else if (choice instanceof RecipeChoice.MaterialChoice) {
					for (Material mat : ((RecipeChoice.MaterialChoice) choice).getChoices()) {
						items.add(new ItemStack(mat));
					}
				}
			}
			if (allMaterial) {
				HashSet<Material> mats = new HashSet<>();
				// Every part here is a material, so the stacks are turned back into a set of
				// materials.
				for (ItemStack item : items) {
					mats.add(item.getType());
				}
				return new RecipeChoice.MaterialChoice(new ArrayList<>(mats));
			}
			return new RecipeChoice.ExactChoice(new ArrayList<>(items));
		}
		return getSingleRecipeChoice(str.trim());
	}

	private RecipeChoice getSingleRecipeChoice(String str)
			throws NumberFormatException, IllegalArgumentException {
		Material mat;
		// A '#' name is looked up first as a block tag, then as an item tag, in lower case. If
		// neither tag exists, the name without '#' falls through to the material lookup.
		if (str.startsWith("#")) {
			str = str.substring(1);
			Tag<Material> tag = Bukkit.getTag("blocks", NamespacedKey.fromString(str.toLowerCase()),
					Material.class);
			if (tag == null) {
				tag = Bukkit.getTag("items", NamespacedKey.fromString(str.toLowerCase()),
						Material.class);
			}
			if (tag != null) {
				return new RecipeChoice.MaterialChoice(new ArrayList<>(tag.getValues()));
			}
		}
		mat = Material.matchMaterial(str.toUpperCase());
		if (mat != null) {
			return new RecipeChoice.MaterialChoice(mat);
		} else {
			// A name that is neither a material nor a number throws NumberFormatException here.
			int crashId = Integer.parseInt(str);

			// An id not found in Items.items throws; a known id becomes an exact match on the item
			// ItemManager builds.
			if (!Items.items.containsKey(crashId)) {
				throw new IllegalArgumentException();
			}
			return new RecipeChoice.ExactChoice(
					ItemManager.createItem(Items.items.get(crashId)));
		}
	}
}
