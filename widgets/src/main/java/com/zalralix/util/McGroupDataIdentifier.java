package com.zalralix.util;

/**
 * Identifies the group data delivered to a group data callback.
 */
public class McGroupDataIdentifier {
}
