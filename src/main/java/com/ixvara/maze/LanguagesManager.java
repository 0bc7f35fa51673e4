/*
 * Lazily creates a single string table that maps keys to localized text, loaded once from
 * "data/languages_<lang>.xml". The language is the device's if it is in SUPPORTED_LOCALES and "en"
 * otherwise. Lookups fall back to the key itself, so missing text shows the key.
 */
package com.ixvara.maze;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguagesManager {

    private static LanguagesManager _instance = null;

    private HashMap<String, String> _language = null;

    public static final String DEFAULT_LOCALE = "en";

    /**
     * Also read by Assets to choose the UI font file, so adding a language here needs a matching
     * "uiskin_fonts_<lang>" skin file as well as a strings file.
     */
    public static final Set<String> SUPPORTED_LOCALES = new HashSet<String>(Arrays.asList(
            "ru"
    ));

    private LanguagesManager() {
        _language = new HashMap<String, String>();

        String locale_name = Locale.getDefault().getLanguage();
        if (!SUPPORTED_LOCALES.contains(locale_name)){
            locale_name = DEFAULT_LOCALE;
        }
        loadLanguage(locale_name);
    }

    public static LanguagesManager getInstance()
    {
        if (_instance == null) _instance = new LanguagesManager();
        return _instance;
    }

    public boolean isHaveKey(String key){
        if (_language != null) {
            return _language.containsKey(key);
        }
        return false;
    }

    /**
     * Keys are lowercased when loaded but not when looked up, so a key with capitals never matches
     * and is returned unchanged.
     */
    public String getString(String key)
    {
        if ( _language != null )
        {
            String lang_string = _language.get(key);
            if ( lang_string != null )
            {
                return lang_string;
            }
        }

        // Not found - use the given key
        return key;
    }

    public static String string(String key)
    {
        return getInstance().getString(key);
    }

    /**
     * Returns true only when a <language> element whose name equals language_name is found.
     * Otherwise, or on any exception, the map stays empty and every lookup returns its key.
     */
    private boolean loadLanguage(String language_name)
    {
        Reader stream = null;
        FileHandle fileHandle;
        try
        {
            fileHandle = Gdx.files.internal("data/languages_" + language_name + ".xml");
            stream = new InputStreamReader(fileHandle.read(), "UTF-8");

            XmlReader reader = new XmlReader();
            Array<XmlReader.Element> arrLanguages = reader.parse(stream).getChildrenByName("language");

            for (int i = 0; i < arrLanguages.size; i++)
            {
                XmlReader.Element xmlLanguage = arrLanguages.get(i);
                // A <language> element without a name attribute makes getAttribute throw, and the
                // catch below treats that as a load failure.
                if (xmlLanguage.getAttribute("name").equals(language_name))
                {
                    // The map is cleared only when a matching language is found.
                    _language.clear();
                    Array<XmlReader.Element> arrStrings = xmlLanguage.getChildrenByName("string");
                    for (int j = 0; j < arrStrings.size; j++)
                    {
                        XmlReader.Element str = arrStrings.get(j);
                        String key = str.getAttribute("name").toLowerCase();
                        String value = str.getText();
                        if (value == null)
                        {
                            value = "";
                        }
                        // "#n#" marks a line break, so "Hello#n#World" is stored as two lines; an
                        // element with no text is stored as an empty string.
                        value = value.replaceAll("#n#", "\n");
                        _language.put(key, value);
                    }
                    return true;
                }
            }

            return false;
        }
        catch (Exception e){
            System.out.println("Error loading languages file data/languages_" + language_name + ".xml");
            return false;
        }finally {
            StreamUtils.closeQuietly(stream);
        }
    }
}
