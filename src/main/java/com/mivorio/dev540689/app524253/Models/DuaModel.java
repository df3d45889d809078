/*
 * Dua entry whose id, text and reference are fixed; the favorite flag is the only field that can
 * change, and it changes in place through setFavorite.
 */
package com.mivorio.dev540689.app524253.Models;

public final class DuaModel {
    private final int id;
    private final String dua;
    private final String reference;
    private boolean favorite;

    public DuaModel(int id, String dua, String reference, boolean favorite) {
        this.id = id;
        this.dua = dua;
        this.reference = reference;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getDua() {
        return dua;
    }

    public String getEnReference() {
        return reference;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Mutates this instance, so every list or holder referencing it sees the new value.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
