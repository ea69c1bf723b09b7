package com.blogspot.solveno.freethedummy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Clase para manejar todo el contenido y archivo de setteos del juego.
 *
 */
public class Settings {
    /**
     * Builds 30 blocks of "001", a 90-character serial, and saves it with the other settings.
     */
    public static void forceSerializedScore() {
        String serial = "";
        for (int i = 1; i <= 30; i++) {
            serial += String.format("%03d", 1);
        }
        Globales.serialScore = serial;
        saveSettings();
    }

    public static void saveSettings() {
        Preferences prefs =
                Gdx.app.getPreferences("freethedummy-preferences");

        // Every key is cleared first, so any key not written below is lost on each save.
        prefs.clear();
        // Version
        prefs.putString("version", Globales.version);
        // Puntuación
        prefs.putString("serial_score", Globales.serialScore);
        // Nivel más alto alcanzado
        prefs.putInteger("highest_level", Globales.highestLevel);
        // Está activada la música del juego?
        prefs.putBoolean("music_on", Globales.musicOn);
        // Mostrar notas de la actualización?
        prefs.putBoolean("show_update_news", Globales.showUpdateNews);
        prefs.flush();
    }

    public static void loadSettings() {
        String versionEnSettings = "";
        Preferences prefs = Gdx.app.getPreferences("freethedummy-preferences");

        // Si el serial de la puntuación es nulo significa que se está
        // iniciando por primera vez la aplicación
        if (prefs.getString("serial_score") == null
                || prefs.getString("serial_score").length() <= 0) {
            Globales.serialScore = LibApp.resetSerializedScore();
            Globales.highestLevel = 1;
            Globales.musicOn = true;
            Globales.showUpdateNews = false;
        } else {
            versionEnSettings = prefs.getString("version");
            Globales.serialScore = prefs.getString("serial_score");
            Globales.highestLevel = prefs.getInteger("highest_level");
            Globales.musicOn = prefs.getBoolean("music_on");
            Globales.showUpdateNews = prefs.getBoolean("show_update_news");
        }

        // Esto quiere decir que hay una nueva versión o recién se instaló
        // la aplicación, por ende, se salva el archivo de setteos
        if (!versionEnSettings.equals(Globales.version)) {
            saveSettings();
        }
    }

    /**
     * Removes only the five keys that saveSettings writes.
     */
    public static void removeSettings() {
        Preferences prefs = Gdx.app.getPreferences("freethedummy-preferences");
        // Version
        prefs.remove("version");
        // Puntuación
        prefs.remove("serial_score");
        // Nivel más alto alcanzado
        prefs.remove("highest_level");
        // Está activada la música del juego?
        prefs.remove("music_on");
        // Mostrar notas de la actualización?
        prefs.remove("show_update_news");
        prefs.flush();
    }
}
