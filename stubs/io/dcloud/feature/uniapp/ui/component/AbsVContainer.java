// Stand-in for the uni-app runtime's container component (a host program, not to be had here).
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
