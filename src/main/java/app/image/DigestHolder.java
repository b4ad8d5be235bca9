/*
 * Pairs a MessageDigest with a fresh HashState, exposing that state through Hasher.getState while
 * both stay in public final fields.
 */
package app.image;

import java.security.MessageDigest;

import hashing.HashState;
import hashing.Hasher;

public final class DigestHolder implements Hasher {
    public final HashState hashState = new HashState();
    public final MessageDigest messageDigest;

    public DigestHolder(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    @Override
    public final HashState getState() {
        return hashState;
    }

}
