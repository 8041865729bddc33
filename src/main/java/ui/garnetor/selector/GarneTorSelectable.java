/*
 * Empty marker type with no methods, accepted as a constructor argument by GarneTorSelectorDialog.
 */
package ui.garnetor.selector;

public interface GarneTorSelectable {
}
