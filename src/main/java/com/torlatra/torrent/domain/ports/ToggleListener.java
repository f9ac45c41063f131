package com.torlatra.torrent.domain.ports;

/**
 * Each setter carries one independent boolean, and none implies another here.
 */
public interface ToggleListener {
    /**
     * DiscoverySettings passes the local service discovery (LSD) flag.
     */
    void setChecked(boolean isChecked);

    /**
     * DiscoverySettings passes the NAT-PMP flag.
     */
    void setSelected(boolean isSelected);

    /**
     * DiscoverySettings passes the UPnP flag.
     */
    void setExpanded(boolean isExpaded);
}
