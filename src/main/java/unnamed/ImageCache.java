package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Named entries kept in record stores. Each record holds the entry name (writeUTF) followed by
 * its bytes. A store is created when first opened; open and release are counted, and the store
 * is closed when the last user releases it. Releasing never deletes data.
 */
public final class ImageCache {

    private static Hashtable caches = new Hashtable();

    private String name;
    private RecordStore store;
    private Hashtable index = new Hashtable();
    private int users;

    private ImageCache(String name, RecordStore store) throws Exception {
        this.name = name;
        this.store = store;
        RecordEnumeration e = store.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            int id = e.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            index.put(in.readUTF(), new Integer(id));
        }
        e.destroy();
    }

    /**
     * Returns the store's cache, or null when the store cannot be opened.
     */
    public static synchronized ImageCache open(String name) {
        ImageCache cache = (ImageCache) caches.get(name);
        if (cache == null) {
            try {
                cache = new ImageCache(name, RecordStore.openRecordStore(name, true));
            } catch (Exception e) {
                DebugLog.logError("打开存储" + name + "出错", e);
                return null;
            }
            caches.put(name, cache);
        }
        cache.users++;
        return cache;
    }

    public static synchronized void release(String name) {
        ImageCache cache = (ImageCache) caches.get(name);
        if (cache != null && --cache.users <= 0) {
            caches.remove(name);
            cache.close();
        }
    }

    /**
     * Closes every open store.
     */
    public static synchronized void release() {
        Enumeration e = caches.elements();
        while (e.hasMoreElements()) {
            ((ImageCache) e.nextElement()).close();
        }
        caches.clear();
    }

    /**
     * The entry's bytes, or null when it is missing or cannot be read.
     */
    public static byte[] load(String name, String key) {
        ImageCache cache = open(name);
        if (cache == null) {
            return null;
        }
        try {
            return cache.read(key);
        } catch (IOException e) {
            return null;
        } finally {
            release(name);
        }
    }

    /**
     * Writes the entry, replacing an older one; false when it cannot be written.
     */
    public static boolean store(String name, String key, byte[] data) {
        ImageCache cache = open(name);
        if (cache == null) {
            return false;
        }
        try {
            return cache.put(key, data);
        } finally {
            release(name);
        }
    }

    private void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            DebugLog.logError("关闭存储" + name + "出错", e);
        }
    }

    public synchronized boolean contains(String key) {
        return index.containsKey(key);
    }

    public synchronized boolean put(String key, byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeUTF(key);
            dos.write(data);
            byte[] record = out.toByteArray();
            Integer id = (Integer) index.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                index.put(key, new Integer(store.addRecord(record, 0, record.length)));
            }
            return true;
        } catch (Exception e) {
            DebugLog.logError("保存" + key + "出错", e);
            return false;
        }
    }

    public synchronized void remove(String key) {
        Integer id = (Integer) index.remove(key);
        if (id != null) {
            try {
                store.deleteRecord(id.intValue());
            } catch (Exception e) {
                DebugLog.logError("删除" + key + "出错", e);
            }
        }
    }

    /**
     * The entry's bytes, or null when there is no such entry.
     */
    public synchronized byte[] read(String key) throws IOException {
        Integer id = (Integer) index.get(key);
        if (id == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
            in.readUTF();
            byte[] data = new byte[in.available()];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * The entry parsed as UTF-8 XML.
     */
    public XmlNode getNode(String key) throws IOException {
        byte[] data = read(key);
        if (data == null) {
            throw new IOException(key);
        }
        try {
            return new TreeBuilder().parse(new ByteArrayInputStream(data));
        } catch (PositionedException e) {
            throw new IOException(e.getMessage());
        }
    }
}
