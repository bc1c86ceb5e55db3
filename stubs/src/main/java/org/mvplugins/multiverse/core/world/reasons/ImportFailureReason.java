// Stand-in for Multiverse-Core 5's world import failure reasons.
package org.mvplugins.multiverse.core.world.reasons;

import org.mvplugins.multiverse.core.utils.result.FailureReason;

public enum ImportFailureReason implements FailureReason { WORLD_FOLDER_INVALID, WORLD_EXIST_LOADED, WORLD_EXIST_UNLOADED, BUKKIT_CREATION_FAILED }
