/*
 * A category row of the parental control lists: the category id (also the LPTV_PREF key of its
 * lock flag), its name and whether it is locked.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class LockCat {

    private String id;
    private String name;
    private boolean lock;

    public LockCat(String id, String name, boolean lock) {
        this.id = id;
        this.name = name;
        this.lock = lock;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
