package com.torlatra.torrent.domain.ports;

/**
 * Each setter carries one independent boolean, and none implies another here.
 */
public interface ToggleListener {
    void setChecked(boolean isChecked);

    void setSelected(boolean isSelected);

    void setExpanded(boolean isExpaded);
}
