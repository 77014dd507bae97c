/*
 * Builds, once when the class is first loaded, a shared list of five selectable sounds in a fixed
 * order starting with the default. Each entry pairs a display label, a name string, a raw resource
 * id and a flag.
 */
package com.ixvidex.driver.models;

import com.ixvidex.driver.R;

import java.util.ArrayList;

public class SoundData {
    public static final ArrayList<SoundModel> SOUND_LIST;

    static {
        SOUND_LIST = new ArrayList<>();
        SOUND_LIST.add(new SoundModel("Por defecto", "taxi", R.raw.taxi, true));
        SOUND_LIST.add(new SoundModel("Efecto de sonido 1", "taxi_2", R.raw.taxi_2, true));
        SOUND_LIST.add(new SoundModel("Efecto de sonido 2", "taxi_3", R.raw.taxi_3, true));
        SOUND_LIST.add(new SoundModel("¡Fuiiit, taxi!", "taxi_4", R.raw.taxi_4, false));
        SOUND_LIST.add(new SoundModel("¡Eh taxi!", "taxi_5", R.raw.taxi_5, false));
    }
}
