package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.ImageCache;

import unnamed.TestApp;

/**
 * Preferences are written to a record store through ImageCache and read back by a new instance.
 */
public class PreferencesTest {

    @Test(timeout = 60000)
    public void valuesSurviveSaveAndNewInstance() throws Exception {
        TestApp.start();
        Preferences.getInstance().put("core.test", "保存");
        Preferences.getInstance().save();

        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("保存", Preferences.getInstance().get("core.test"));
    }

    @Test(timeout = 60000)
    public void releasingAStoreKeepsItsEntries() throws Exception {
        TestApp.start();
        assertTrue(ImageCache.store("core_t", "a", new byte[] {1, 2}));
        assertTrue(ImageCache.store("core_t", "a", new byte[] {3}));
        ImageCache cache = ImageCache.open("core_t");
        cache.put("b", new byte[] {4});
        ImageCache.release("core_t");

        cache = ImageCache.open("core_t");
        assertEquals(3, cache.read("a")[0]);
        assertTrue(cache.contains("b"));
        cache.remove("b");
        ImageCache.release("core_t");
        assertNull(ImageCache.load("core_t", "b"));
    }
}
