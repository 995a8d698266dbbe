/*
 * Answers whether a key event's meta state holds exactly a given set of modifiers, or no modifiers
 * at all. A static block picks one implementation once per class load and stores it in impl. On
 * Honeycomb and later that implementation hands the check to the platform KeyEvent methods. On
 * older releases it works the check out with bit masks over shift, alt and sym. The two public
 * static methods read only the event's meta state and pass it to impl.
 */
package com.umeng.socialize.shareboard.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;

class MetaKeyHelper {
	interface MetaKeyImpl {
		public boolean hasModifiers(int metaState, int modifiers);

		public boolean hasNoModifiers(int metaState);
	}

	private static MetaKeyImpl impl;

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			impl = new HoneycombMetaKeyHelper();
		} else {
			impl = new BaseMetaKeyHelper();
		}
	}

	public static boolean hasModifiers(KeyEvent event, int modifiers) {
		return impl.hasModifiers(event.getMetaState(), modifiers);
	}

	public static boolean hasNoModifiers(KeyEvent event) {
		return impl.hasNoModifiers(event.getMetaState());
	}

	private static class BaseMetaKeyHelper implements MetaKeyImpl {
		private static final int MODIFIER_MASK = KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON
					| KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON
					| KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON;

		/**
		 * Lets a request ignore which side a key is on. If the caller asked for the generic
		 * modifier, the left and right bits are cleared from the state. If it asked for a side
		 * bit, the generic bit is cleared. Asking for both at once throws. Example: state
		 * SHIFT_ON|SHIFT_LEFT_ON with desired SHIFT_ON gives SHIFT_ON.
		 */
		private static int applyMask(int metaState, int desiredMods,
				int mainMask, int leftMask, int rightMask) {
			final boolean mainRequested = ((desiredMods & mainMask) != 0);
			final boolean sideRequested = (((desiredMods & (leftMask | rightMask)) != 0));
			if (mainRequested) {
				if (sideRequested) {
					throw new IllegalArgumentException("bad arguments");
				}
				return metaState & ~(leftMask | rightMask);
			} else if (sideRequested) {
				return metaState & ~mainMask;
			}
			return metaState;
		}

		@Override
		public boolean hasModifiers(int metaState, int modifiers) {
			// Normalizing first sets the generic bit whenever a side bit is down, so holding left
			// shift still matches a request for plain shift.
			int meta = normalizeMetaState(metaState) & MODIFIER_MASK;
			meta = applyMask(meta, modifiers, KeyEvent.META_SHIFT_ON, KeyEvent.META_SHIFT_LEFT_ON, KeyEvent.META_SHIFT_RIGHT_ON);
			meta = applyMask(meta, modifiers, KeyEvent.META_ALT_ON, KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON);
			// This is exact equality, so any other modifier held inside MODIFIER_MASK makes the
			// result false.
			return meta == modifiers;
		}

		@Override
		public boolean hasNoModifiers(int metaState) {
			return (normalizeMetaState(metaState) & MODIFIER_MASK) == 0;
		}

		/**
		 * Folds the side bits into their generic bits and drops every bit outside MODIFIER_MASK.
		 */
		private int normalizeMetaState(int metaState) {
			if ((metaState & (KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0) {
				metaState |= KeyEvent.META_SHIFT_ON;
			}
			if ((metaState & (KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON)) != 0) {
				metaState |= KeyEvent.META_ALT_ON;
			}
			return metaState & MODIFIER_MASK;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class HoneycombMetaKeyHelper extends BaseMetaKeyHelper {

		@Override
		public boolean hasModifiers(int metaState, int modifiers) {
			return KeyEvent.metaStateHasModifiers(metaState, modifiers);
		}

		@Override
		public boolean hasNoModifiers(int metaState) {
			return KeyEvent.metaStateHasNoModifiers(metaState);
		}
	}
}
