package com.zenrolio.bluelocksoccer.client;

/**
 * Espelho client-side do estado de body-play (barrado) vindo do servidor.
 * Lido pelo handler de input para liberar os movimentos laterais A/D.
 */
public final class ClientBodyPlay {

    /**
     * This is static and set from server sync. The input handler resets it to false whenever there
     * is no player or world.
     */
    private static boolean barred;

    private ClientBodyPlay() {
    }

    public static boolean isBarred() {
        return barred;
    }

    public static void setBarred(boolean value) {
        barred = value;
    }
}
