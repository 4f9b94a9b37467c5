/*
 * Wraps one stored item record and keeps its file, its scripts and its server recipes in step with
 * it. A new item gets default fields and one fresh empty script, while a loaded record is wrapped
 * and its recipes are queued for registration. Recipes are added and removed in tasks queued on
 * the server scheduler, keyed by item id plus recipe UUID. Ingredient strings are parsed into
 * recipe choices: vanilla materials, block or item tags, custom tags listed on other items, or
 * other items by numeric id. save writes the record to the items folder and remove deletes it
 * along with its scripts and recipes.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

public class Item {
	
	/**
	 * Serialized record written by save; file names and every recipe key are built from its id.
	 */
	public ItemData2 data;
	
	/**
	 * Fills a fresh record with defaults, with the created and modified times in epoch seconds. It
	 * neither saves the record nor registers recipes, and the new record starts with no recipes.
	 */
	public Item(int id, UUID createdBy) {
		data = new ItemData2();
		
		data.id = id;
		data.name = "New_Item";
		data.type = Material.DIAMOND_SWORD;
		data.properties = new HashSet<>();
		data.displayName = "";
		data.lore = "";
		data.enchantments = "";
		data.createdBy = createdBy;
		data.createdOn = Instant.now().getEpochSecond();
		data.modifiedBy = createdBy;
		data.modifiedOn = Instant.now().getEpochSecond();
		data.attributes = new HashMap<>();
		
		// Every new item starts with one empty script under a random UUID; the script is written
		// to storage and put in the shared script map, and its UUID is listed on the record.
		UUID scriptUUID = UUID.randomUUID();
		data.scripts.add(scriptUUID);
		
		EditorFile2 script = new EditorFile2();
		Scripts.save(scriptUUID, script);
		Scripts.scripts.put(scriptUUID, script);
	}
	
	/**
	 * Used for records read from storage; queues removal and then registration of their recipes
	 * straight away.
	 */
	public Item(ItemData2 data) {
		this.data = data;
		reloadRecipe();
	}
	
	public void save() {
		// Each item is stored as its id plus .dat in an items folder under the plugin data folder,
		// so id 12 writes items/12.dat.
		File folder = new File(Main.INSTANCE.getDataFolder(),"items");
		
		if(!folder.exists()) {
			folder.mkdirs();
		}
		// A failed write is only printed, so the caller carries on as if it succeeded.
		try {
			SLAPI.save(data, new File(folder, data.id + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(),"items");
		
		try {
			// A missing file does not reach the catch, because File.delete returns false rather
			// than throwing.
			new File(folder, data.id + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each script listed on the record is removed through Scripts before the recipes are
		// queued for removal.
		for(UUID uuid : data.scripts) {
			Scripts.remove(uuid);
		}
		
		unloadRecipe();
	}
	
	/**
	 * Queues the unload task before the load task, so old keys are removed before the same keys
	 * are added again.
	 */
	public void reloadRecipe() {
		unloadRecipe();
		loadRecipe();
	}
	
	/**
	 * Key layout is the item id followed by the recipe UUID, plus "f", "s", "b" or "c" for the
	 * furnace, smoker, blasting and campfire variants; id 12 gives "12<uuid>f". All five are
	 * removed because the record does not say which were added. The map is copied when the task
	 * is queued, so a recipe removed from it before the task runs is unloaded too.
	 */
	public void unloadRecipe() {
		HashMap<UUID, IRecipe> recipes = new HashMap<>(data.recipes);
		Bukkit.getScheduler().runTask(Main.INSTANCE, new Runnable() {
			
			@Override
			public void run() {
				for(Map.Entry<UUID, IRecipe> recipe : recipes.entrySet()) {
					
					String s = recipe.getKey().toString();
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "f"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "s"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "b"));
					Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "c"));
				}
			}
		});
	}
	
	/**
	 * Runs directly on the calling thread, so it must be called from the main thread. Removes the
	 * same five keys as unloadRecipe.
	 */
	public void unloadRecipeInBukkitThread() {
		for(Map.Entry<UUID, IRecipe> recipe : data.recipes.entrySet()) {
			
			String s = recipe.getKey().toString();
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "f"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "s"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "b"));
			Bukkit.removeRecipe(new NamespacedKey(Main.INSTANCE, data.id + s + "c"));
		}
	}
	
	/**
	 * Ingredient letters by grid slot in row-major order, slot 0 top-left to slot 8 bottom-right;
	 * a slot keeps its letter after the shape is trimmed.
	 */
	private static final char[] shapedChars = new char[] {'a','b','c','d','e','f','g','h','i'};
	
	/**
	 * Registers each active recipe of the record with the server and, for those set to unlock, has
	 * the players online at that moment discover them. The work runs in a scheduled task on the
	 * main thread and reads data.recipes when the task runs, not when it is queued.
	 */
	public void loadRecipe() {
		// Inside the anonymous Runnable, this would mean the Runnable, so the item is captured
		// here for ItemManager.createItem.
		Item instance = this;
		
		Bukkit.getScheduler().runTask(Main.INSTANCE, new Runnable() {
			
			@Override
			public void run() {
				// The label lets a bad ingredient abandon the whole current recipe, skipping both
				// addRecipe and the unlock step.
				recipeLoop:
				for(Map.Entry<UUID, IRecipe> recipe : data.recipes.entrySet()) {
					
					IRecipe ir = recipe.getValue();
					
					if(ir instanceof Recipe) {
						Recipe value = (Recipe) ir;
						
						if(!value.active) {
							continue;
						}
						
						if(value.shapeless) {
							// Shapeless recipes use the plain key of item id plus recipe UUID;
							// blank slots are ignored, so only filled ingredients are added.
							ShapelessRecipe rec = new ShapelessRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString()), ItemManager.createItem(instance, value.amount));
							
							for(String str : value.items) {
								if(str == null || str.isBlank()) continue;
								
								try {
									// NumberFormatException from an unparsable id is a subclass of
									// IllegalArgumentException, so it is caught here too.
									RecipeChoice choice = getRecipeChoice(str);
									rec.addIngredient(choice);
								} catch (IllegalArgumentException e) {
									System.out.println("Invalid recipe saved on item id " + data.id);
									continue recipeLoop;
								}
								
							}
							
							Bukkit.addRecipe(rec);
						} else {
							
							ShapedRecipe rec = new ShapedRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString()), ItemManager.createItem(instance, value.amount));
							
							// Marks filled slots; items must have at most nine entries, one per
							// grid slot in row-major order.
							boolean[] shape = new boolean[9];
							
							for(int i = 0; i < value.items.length; i++) {
								String str = value.items[i];
								if(str == null || str.isBlank()) continue;
								
								shape[i] = true;
							}
							
							// Bounding box of the filled slots: minimums start above any real row
							// or column and maximums below, so the first filled slot sets all
							// four.
							int minRow = 3, maxRow = -1;
							int minCol = 3, maxCol = -1;
							
							for(int i = 0; i < 9; i++) {
								if(shape[i]) {
									int row = i / 3;
									int col = i % 3;
									minRow = Math.min(minRow, row);
									maxRow = Math.max(maxRow, row);
									minCol = Math.min(minCol, col);
									maxCol = Math.max(maxCol, col);
								}
							}
							
							// maxRow still at -1 means no slot was filled, so the recipe is
							// skipped without being added.
							if(maxRow == -1) {
								continue;
							}
							
							// Example: slots 4 and 7 filled give rows 1 to 2 and column 1 only, so
							// rows is 2, cols is 1 and the shape is "e" above "h".
							int rows = maxRow - minRow + 1;
							int cols = maxCol - minCol + 1;
							
							String[] shapeRows = new String[rows];
							
							// Empty slots inside the box become spaces, which a shaped recipe
							// treats as no ingredient.
							for(int r = 0; r < rows; r++) {
								StringBuilder sb = new StringBuilder();
								for(int c = 0; c < cols; c++) {
									int index = (minRow + r) * 3 + (minCol + c);
									if(shape[index]) {
										sb.append(shapedChars[index]);
									}
									else {
										sb.append(' ');
									}
								}
								shapeRows[r] = sb.toString();
							}
							
							if(rows == 1) {
								rec.shape(new String[] {shapeRows[0]});
							} else if(rows == 2) {
								rec.shape(new String[] {shapeRows[0], shapeRows[1]});
							} else {
								rec.shape(new String[] {shapeRows[0], shapeRows[1], shapeRows[2]});
							}
							
							// Ingredients are bound by their original slot letter, which matches
							// the letters written into the trimmed shape.
							for(int i = 0; i < value.items.length; i++) {
								
								String str = value.items[i];
								if(str == null || str.isBlank()) continue;
								
								try {
									RecipeChoice choice = getRecipeChoice(str);
									rec.setIngredient(shapedChars[i], choice);
								} catch (IllegalArgumentException e) {
									System.out.println("Invalid recipe saved on item id " + data.id);
									continue recipeLoop;
								}
								
							}
							
							Bukkit.addRecipe(rec);
						}
						
						if(value.unlocks) {
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.discoverRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString()));
							}
						}
					}
					else if(ir instanceof FurnaceRecipe) {
						FurnaceRecipe value = (FurnaceRecipe) ir;
						
						if(!value.active) {
							continue;
						}
						
						// One result stack is shared by all four cooking variants.
						ItemStack item = ItemManager.createItem(instance, value.amount);
						
						try {
							RecipeChoice choice = getRecipeChoice(value.input);
							
							// The input is parsed once before any variant is added, so a bad input
							// adds none of them.
							if(value.furnace) {
								Bukkit.addRecipe(new org.bukkit.inventory.FurnaceRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "f"), item, choice, value.experience, value.time));
							}
							if(value.smoker) {
								// Smoker and blasting cook in half the stored time by integer
								// division: time 200 gives 100, time 5 gives 2.
								Bukkit.addRecipe(new SmokingRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "s"), item, choice, value.experience, value.time / 2));
							}
							if(value.blasting) {
								Bukkit.addRecipe(new BlastingRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "b"), item, choice, value.experience, value.time / 2));
							}
							if(value.campfire) {
								Bukkit.addRecipe(new CampfireRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "c"), item, choice, value.experience, value.time));
							}
						} catch (IllegalArgumentException e) {
							System.out.println("Invalid recipe saved on item id " + data.id);
							continue;
						}
						
						
						// Discovery mirrors the enabled variants and uses the same suffixed keys.
						if(value.unlocks) {
							for (Player p : Bukkit.getOnlinePlayers()) {

								if(value.furnace) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "f"));
								}
								if(value.smoker) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "s"));
								}
								if(value.blasting) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "b"));
								}
								if(value.campfire) {
									p.discoverRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString() + "c"));
								}
							}
						}
					}
					else if(ir instanceof StonecutterRecipe) {
						StonecutterRecipe value = (StonecutterRecipe) ir;
						
						if(!value.active) {
							continue;
						}
						
						ItemStack item = ItemManager.createItem(instance, value.amount);
						
						try {
							RecipeChoice choice = getRecipeChoice(value.input);
							
							// Stonecutting uses the unsuffixed key, the same form as crafting
							// recipes.
							Bukkit.addRecipe(new StonecuttingRecipe(new NamespacedKey(Main.INSTANCE, data.id + recipe.getKey().toString()), item, choice));
							
						} catch (IllegalArgumentException e) {
							System.out.println("Invalid recipe saved on item id " + data.id);

						}
					}
				}
			}
		});
	}
	
	/**
	 * Comma-separated input is split and each trimmed part is parsed alone. If every part gives a
	 * material choice, the result is one MaterialChoice over their combined materials without
	 * duplicates. If any part gives an exact stack, every part becomes a stack and an ExactChoice
	 * is returned; "oak_log, 42" with item 42 defined gives an ExactChoice of an oak log stack and
	 * item 42's stack.
	 */
	private RecipeChoice getRecipeChoice(String str) throws NumberFormatException, IllegalArgumentException {
	    if (str.contains(",")) {
	        String[] parts = str.split(",");
	        HashSet<ItemStack> items = new HashSet<>();
	        boolean allMaterial = true;
	        for (String part : parts) {
	            RecipeChoice choice = getSingleRecipeChoice(part.trim());
	            if (choice == null) return null;
	            if (choice instanceof RecipeChoice.ExactChoice) {
	                for (ItemStack item : ((RecipeChoice.ExactChoice) choice).getChoices()) {
	                    items.add(item);
	                }
	                allMaterial = false;
	            } else if (choice instanceof RecipeChoice.MaterialChoice) {
	                for (Material mat : ((RecipeChoice.MaterialChoice) choice).getChoices()) {
	                    items.add(new ItemStack(mat));
	                }
	            }
	        }
	        if (allMaterial) {
	            HashSet<Material> mats = new HashSet<>();
	            for (ItemStack item : items) {
	            	mats.add(item.getType());
	            }
	            return new RecipeChoice.MaterialChoice(new ArrayList<>(mats));
	        }
	        return new RecipeChoice.ExactChoice(new ArrayList<>(items));
	    } else {
	        return getSingleRecipeChoice(str.trim());
	    }
	}

	/**
	 * Parses one token. A leading # names a tag, and block tags are tried before item tags, both
	 * under the lowercased name. Any other token is matched as a material name in upper case and,
	 * failing that, read as a numeric item id.
	 */
	private RecipeChoice getSingleRecipeChoice(String str) throws NumberFormatException, IllegalArgumentException {
	    if (str.startsWith("#")) {
	        str = str.substring(1);
	        Tag<Material> tag = Bukkit.getTag("blocks", NamespacedKey.fromString(str.toLowerCase()), Material.class);
	        if (tag == null) {
	            tag = Bukkit.getTag("items", NamespacedKey.fromString(str.toLowerCase()), Material.class);
	        }
	        if (tag != null) {
	            return new RecipeChoice.MaterialChoice(new ArrayList<>(tag.getValues()));
	        } else {
	            // When no server tag matches, the name after # is compared, case-sensitively, with
	            // each line of every registered item's crashtags attribute, and each item listing
	            // it contributes one stack.
	            List<ItemStack> items = new ArrayList<>();
	            for (Item item : Items.items.values()) {
	                String data = item.data.attributes.get("crashtags");
	                if (data != null && !data.isBlank()) {
	                    List<String> tags = Arrays.asList(data.split("\n"));
	                    if (tags.contains(str)) {
	                        items.add(ItemManager.createItem(item));
	                    }
	                }
	            }
	            return new RecipeChoice.ExactChoice(items);
	        }
	    } else {
	        Material mat = Material.matchMaterial(str.toUpperCase());
	        if (mat != null) {
	            return new RecipeChoice.MaterialChoice(mat);
	        } else {
	            // A token that is neither a material nor a number throws NumberFormatException,
	            // and an unknown numeric id throws IllegalArgumentException; callers treat both as
	            // an invalid recipe.
	            int crashId = Integer.parseInt(str);
	            if (Items.items.containsKey(crashId)) {
	                return new RecipeChoice.ExactChoice(ItemManager.createItem(Items.items.get(crashId)));
	            } else {
	            	throw new IllegalArgumentException();
	            }
	        }
	    }
	}
	
}
