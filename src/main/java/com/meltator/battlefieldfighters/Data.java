/*
 * Supplies a fixed catalog of aircraft entries grouped under six air-force headings. getOneSection
 * builds one heading-and-list pair by index. getAllData keeps the grouping and getFlattenedData
 * joins the lists in section order; both call getOneSection for indexes 0 to 5. No state is kept
 * between calls, and each call builds new objects.
 */
package com.meltator.battlefieldfighters;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data {

    public static final String TAG = Data.class.getSimpleName();

    public static List<Pair<String, List<Composer>>> getAllData() {
        List<Pair<String, List<Composer>>> res = new ArrayList<>();
        // The bound 6 must equal the number of headings and entry groups in getOneSection: a
        // larger bound throws ArrayIndexOutOfBoundsException and a smaller one drops sections.
        for (int i = 0; i < 6; i++) {
            res.add(getOneSection(i));
        }

        return res;
    }

    public static List<Composer> getFlattenedData() {
        List<Composer> res = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Section order is kept: 1+1+2+5+1+4 gives 14 entries, and the first Russian entry
            // lands at position 4.
            res.addAll(getOneSection(i).second);
        }

        return res;
    }

    /**
     * index must be 0 to 5. The two arrays are parallel, so a heading and its group must stay at
     * the same position. Both arrays are rebuilt on every call.
     */
    public static Pair<String, List<Composer>> getOneSection(int index) {

        // Each label starts with a space and is returned as is.
        String[] categories = {" Chinese Air Forces", " Eurofighter GmbH", " French Air Forces", " Russian Air Forces", " Swedish Air Forces", " U.S. Air Forces"};


        Composer[][] composers = {
                {
                        new Composer("Chengdu J-10", "People's Liberation Army AF multipurpose fighter", R.drawable.j_icon)
                },
                {
                        new Composer("Eurofighter Typhoon", "European twin-engine, canard-delta wing, multirole fighter", R.drawable.typhoon_icon)
                },
                {
                        new Composer("Mirage 2000", "Dassault multirole 4th generation lightweight jet", R.drawable.mirage_icon),
                        new Composer("Rafale", "Dassault multirole fighter aircraft", R.drawable.rafale_icon)
                },
                {
                        new Composer("MiG-35 Fulcrum-F", "Mikoyan 4++ generation aircraft in development", R.drawable.fulcrum_icon),
                        new Composer("Su-35 Flanker", "Sukhoi multipurpose jet fighter", R.drawable.flanker_icon),
                        new Composer("Su-39 Frogfoot", "Sukhoi main air-to-ground attack jet", R.drawable.frogfoot_icon),
                        new Composer("Su-47 Berkut", "Sukhoi experimental warbird", R.drawable.berkut_icon),
                        new Composer("PAK FA T-50", "Sukhoi 5th generation prototype PAK FA jet fighter", R.drawable.pakfa_icon)

                },
                {
                        new Composer("JAS-39 Gripen", "Saab lightweight multirole combat aircraft", R.drawable.gripen_icon)
                },
                {
                        new Composer("A-10 Thunderbolt", "USAF main air-to-ground attack jet", R.drawable.thunderbolt_icon),
                        new Composer("F-16 Fighting Falcon", "General Dynamics air superiority day fighter", R.drawable.falcon_icon),
                        new Composer("F/A-18 Hornet", "McDonnell Douglas supersonic, all-weather multirole jet", R.drawable.hornet_icon),
                        new Composer("F-35 Lightning II", "Lockheed Martin 5th generation stealth multirole fighter", R.drawable.lightning_icon)
                }
        };

        // Arrays.asList returns a fixed-size list backed by the row: set works, but add or remove
        // throws UnsupportedOperationException.
        return new Pair<String, List<Composer>>(categories[index], Arrays.asList(composers[index]));
    }
}
