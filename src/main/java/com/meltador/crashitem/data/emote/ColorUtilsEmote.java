/*
 * Plugs emote substitution into IColorUtils: translate forwards every string to the
 * Emotes.translate overload that takes no player, so no permission check applies.
 */
package com.meltador.crashitem.data.emote;

import com.meltador.crashcore.utilities.IColorUtils;

public class ColorUtilsEmote implements IColorUtils {

	@Override
	public String translate(String text) {
		return Emotes.translate(text);
	}
	
}
