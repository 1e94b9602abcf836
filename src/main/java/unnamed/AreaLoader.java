/*
 * Loads the area list from the binary resource /area.bin: a signed byte count of areas, then for
 * each area a short id, a UTF name, a short map count and that many id/name pairs. Each area
 * becomes a ListEntry whose items vector holds its maps as ListEntry objects. getArea and
 * getAreaCount guard against the list not being loaded yet. clear drops everything, so callers
 * must call load again before reading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class AreaLoader {

    private Vector areas;

    public final void load() {
        // The vector is replaced on each call, so a second load discards earlier areas instead of
        // appending to them.
        areas = new Vector(31);

        InputStream is = getClass().getResourceAsStream("/area.bin");
        DataInputStream dis = new DataInputStream(is);

        try {
            // Read number of areas
            int numAreas = dis.readByte();

            for (int i = 0; i < numAreas; i++) {
                // Java evaluates arguments left to right, so the id short is read before the UTF
                // name, matching the record order in the resource.
                ListEntry area = new ListEntry(dis.readShort(),
                    dis.readUTF());

                short numMaps = dis.readShort();

                for (int j = 0; j < numMaps; j++) {
                    short id = dis.readShort();
                    String name = dis.readUTF();

                    // Create the vector if needed
                    if (area.items == null) {
                        // The vector is created only when an area has at least one map, so an area
                        // with a map count of 0 keeps items null.
                        area.items = new Vector(10);
                    }

                    area.items.addElement(new ListEntry(id, name));
                }

                areas.addElement(area);
            }

            is.close();
        } catch (Exception ex) {
            // A read error is only printed; areas keeps the entries parsed before the failure.
            ex.printStackTrace();
        }
    }

    public final ListEntry getArea(int i) {
        if (areas != null) {
            return (ListEntry) areas.elementAt(i);
        }

        return null;
    }

    public final int getAreaCount() {
        if (areas != null) {
            return areas.size();
        }

        return 0;
    }

    public final int getAreaId(int i) {
        return getArea(i).id;
    }

    public final void clear() {
        for (int i = 0; i < areas.size(); i++) {
            ListEntry area = (ListEntry) areas.elementAt(i);

            // Areas without entries have no vector
            if (area.items != null) {
                area.items.removeAllElements();
                area.items = null;
            }
        }

        areas.removeAllElements();
        // Afterwards getAreaCount returns 0 and getArea returns null until load runs again.
        areas = null;
    }
}
