// Small working replacement for the unserved chips library's ChipInterface: an item that ChipsInput can offer and select.
package com.pchmn.materialchips.model;

public interface ChipInterface {

    Object getId();

    String getLabel();
}
