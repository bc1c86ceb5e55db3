// Stand-in for Multiverse-Core 5's FailureReason marker.
package org.mvplugins.multiverse.core.utils.result;

public interface FailureReason {
}
