// Stand-in for Realm's RealmConfiguration: names one in-memory store ("default.realm").
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
