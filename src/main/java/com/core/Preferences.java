/*
 * Singleton store of string pairs, saved as one record through ImageCache under "_pref_" and
 * "_config_". getInstance creates the instance lazily and loads the record, which holds an int
 * count followed by that many UTF name/value pairs; save writes the same layout back. Changes stay
 * in memory until save is called. get looks in the stored pairs first, then in MIDlet application
 * properties, then in system properties.
 */
package com.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.ImageCache;

public final class Preferences
{
    private Hashtable values = new Hashtable();
    private static Preferences instance;

    public static Preferences getInstance()
    {
        if(instance == null)
        {
            instance = new Preferences();
            // A null buffer, meaning nothing was loaded, leaves the store empty.
            byte[] buf = ImageCache.load("_pref_", "_config_");
            if(buf != null)
            {
                try
                {
                    ByteArrayInputStream is = new ByteArrayInputStream(buf);
                    DataInputStream dis = new DataInputStream(is);
                    // If the data ends early, readUTF throws, the loop stops, and the pairs read
                    // so far are kept.
                    int itemCount = dis.readInt();
                    for(int i = 0; i < itemCount; i++ )
                    {
                        String name;
                        String value;

                        name = dis.readUTF();
                        value = dis.readUTF();
                        instance.values.put(name, value);
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    private Preferences()
    {
    }

    public final void save()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        Enumeration e = this.values.keys();

        try
        {
            // The size is written first to match the count that getInstance reads before its loop.
            dos.writeInt(this.values.size());
            while(e.hasMoreElements())
            {
                String name = (String) e.nextElement();
                String value = (String) this.values.get(name);
                dos.writeUTF(name);
                dos.writeUTF(value);
            }

            // A false result from store becomes an exception that the empty catch swallows, so the
            // caller sees no failure.
            if(ImageCache.store("_pref_", "_config_", out.toByteArray()) == false)
            {
                throw new IOException();
            }
        }
        catch(Exception ex)
        {
        }
    }

    public final String get(String key)
    {
        try
        {
            String value = (String) this.values.get(key);
            if(value != null)
            {
                return value;
            }
            // Example: with no stored "x", an application property "x" is returned, and
            // System.getProperty is tried only after that.
            value = App.getMidlet().getAppProperty(key);
            if(value != null)
            {
                return value;
            }
            return System.getProperty(key);
        }
        catch(RuntimeException ex)
        {
            // A runtime failure in any of the three lookups is printed, and get returns null.
            ex.printStackTrace();
        }
        return null;
    }

    public final String getOrDefault(String key, String defaultValue)
    {
        String value = get(key);

        // defaultValue is used only when all three sources gave null.
        if(value == null)
        {
            value = defaultValue;
        }
        return value;
    }

    public final void put(String key, String value)
    {
        if(this.values.get(key) != null)
        {
            this.values.remove(key);
        }
        // A null value makes Hashtable.put throw NullPointerException, so keys cannot be mapped to
        // null.
        this.values.put(key, value);
    }

    public final void remove(String key)
    {
        this.values.remove(key);
    }

    public final void clear()
    {
        Enumeration e = this.values.keys();

        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            remove(name);
        }
        this.values.clear();
    }
}
