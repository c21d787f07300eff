/*
 * Stand-in for the hybrid-app runtime's feature manager, which the runtime hands to
 * IFeature.init; the plug-ins here use nothing of it.
 */
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
