package kr.co.norlanex.elbevik.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxSize entries; once full, each put drops the least recently used one (get and
 * put both count as a use). Synchronized, as loaders fill it from background threads.
 */
public class LRUCache<K, V> {
	private final LinkedHashMap<K, V> map;

	public LRUCache(final int maxSize) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized boolean containKey(K key) {
		return map.containsKey(key);
	}
}
