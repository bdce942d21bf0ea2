// Stand-in for the uni-app runtime's component data (a host program, not to be had here).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
