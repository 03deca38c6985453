package com.zalralix.util.listener;

/**
 * A change reported to listeners; the payload of one change id.
 */
public interface MiChange {
}
