/*
 * Collects named integer settings, together with an API key, into a list that SettingRequest turns
 * into JSON. addSetting appends one name and value pair, and duplicates are kept because a plain
 * list is used.
 */
package base.hubble.meapi.device;

import java.util.ArrayList;

public class Setting {
    private String api_key;
    private ArrayList settings;

    public Setting(String api_key){
        this.api_key = api_key;
        this.settings = new ArrayList();
    }

    public void addSetting(String name, int value){
        _Setting setting = new _Setting(name, value);
        this.settings.add(setting);
    }
    class _Setting{
        private String name;
        private int value;

        public _Setting(String name, int value){
            this.name = name;
            this.value = value;
        }
    }
}
