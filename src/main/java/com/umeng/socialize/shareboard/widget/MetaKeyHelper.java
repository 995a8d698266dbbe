package com.umeng.socialize.shareboard.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;

class MetaKeyHelper {
	interface MetaKeyImpl {
		public boolean hasModifiers(int keyCode, int modifiers);

		public boolean hasNoModifiers(int keyCode);
	}

	private static MetaKeyImpl impl;

	static {
		if (Build.VERSION.SDK_INT >= 11) {
			impl = new HoneycombMetaKeyHelper();
		} else {
			impl = new BaseMetaKeyHelper();
		}
	}

	/**
	 * Delegates to the implementation chosen once at class load; the event's meta state is passed
	 * as the int argument.
	 */
	public static boolean hasModifiers(KeyEvent event, int modifiers) {
		return impl.hasModifiers(event.getMetaState(), modifiers);
	}

	public static boolean hasNoModifiers(KeyEvent event) {
		return impl.hasNoModifiers(event.getMetaState());
	}

	/**
	 * Pure bitwise fallback. Bits 64 and 128 count as sides of bit 1, and bits 16 and 32 as sides
	 * of bit 2.
	 */
	private static class BaseMetaKeyHelper implements MetaKeyImpl {
		private static int applyMask(int metaState, int desiredMods,
				int mainMask, int leftMask, int rightMask) {
			// Asking for both a general bit and one of its side bits throws. Otherwise the
			// unrequested form is cleared so an exact compare can match.
			final boolean mainRequested = ((desiredMods & mainMask) != 0);
			final boolean allRequested = (((desiredMods & (leftMask | rightMask)) != 0));
			if (mainRequested) {
				if (allRequested) {
					throw new IllegalArgumentException("bad arguments");
				}
				return metaState & ~(leftMask | rightMask);
			} else if (allRequested) {
				return metaState & ~mainMask;
			}
			return metaState;
		}

		@Override
		public boolean hasModifiers(int keyCode, int modifiers) {
			// Example: meta 64 asked with 1 normalizes to 65, and applyMask clears 64 to leave 1,
			// which equals 1, so true.
			int meta = normalizeMetaState(keyCode)
					& (1 | 2 | (1 << 2) | (1 << 4) | (1 << 5) | (1 << 6) | (1 << 7));
			// Both groups must be reduced before the exact equality check, or extra side bits
			// would make it fail.
			meta = applyMask(meta, modifiers, 1, 1 << 6, 1 << 7);
			meta = applyMask(meta, modifiers, 2, 1 << 4, 1 << 5);
			return meta == modifiers;
		}

		@Override
		public boolean hasNoModifiers(int keyCode) {
			// Any kept modifier bit, including a side bit alone, counts as a modifier here.
			return (normalizeMetaState(keyCode) & (1 | 2 | (1 << 2) | (1 << 4) | (1 << 5) | (1 << 6) | (1 << 7))) == 0;
		}

		private int normalizeMetaState(int keyCode) {
			// A set side bit also sets its general bit, so asking for the general bit matches
			// either side.
			if ((keyCode & ((1 << 6) | (1 << 7))) != 0) {
				keyCode |= 1;
			}
			if ((keyCode & ((1 << 4) | (1 << 5))) != 0) {
				keyCode |= 2;
			}
			return keyCode
					& (1 | 2 | (1 << 2) | (1 << 4) | (1 << 6) | (1 << 7)
							| (1 << 5));
		}
	}

	@TargetApi(11)
	private static class HoneycombMetaKeyHelper extends BaseMetaKeyHelper {

		@Override
		public boolean hasModifiers(int keyCode, int modifiers) {
			return KeyEvent.metaStateHasModifiers(keyCode, modifiers);
		}

		@Override
		public boolean hasNoModifiers(int keyCode) {
			return KeyEvent.metaStateHasNoModifiers(keyCode);
		}
	}
}
