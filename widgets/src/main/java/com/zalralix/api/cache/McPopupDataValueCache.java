package com.zalralix.api.cache;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of popup type entries (McPopupDataValue.createTypeEntry), keyed by popup type name.
 */
public enum McPopupDataValueCache {
	INSTANCE;

	private final Map<MiKey, McPopupDataValue> typeEntries = new ConcurrentHashMap<MiKey, McPopupDataValue>();

	public void put(final McPopupDataValue typeEntry) {
		this.typeEntries.put(typeEntry.getPopupType(), typeEntry);
	}

	/** The entry of the popup type of value, or none if the type is not cached. */
	public MiOpt<McPopupDataValue> fetch(final McPopupDataValue value) {
		return McOpt.opt(this.typeEntries.get(value.getType().getTypeName()));
	}
}
