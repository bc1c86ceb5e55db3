// Stand-in for Multiverse-Core 5's world load failure reasons.
package org.mvplugins.multiverse.core.world.reasons;

import org.mvplugins.multiverse.core.utils.result.FailureReason;

public enum LoadFailureReason implements FailureReason { WORLD_NON_EXISTENT, WORLD_EXIST_LOADED, BUKKIT_CREATION_FAILED }
