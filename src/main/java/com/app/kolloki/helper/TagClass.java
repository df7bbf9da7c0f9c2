/*
 * Chip value that holds an id and a label and returns them through the ChipInterface getters.
 */
package com.app.kolloki.helper;

import android.net.Uri;

import com.pchmn.materialchips.model.ChipInterface;

public class TagClass implements ChipInterface {

    private String id;
    private String label;

    public TagClass(String id, Uri avatarUri, String label, String info) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
