package org.bouncycastle.crypto;

import org.java.math.BigInteger;

/**
 * the basic interface that basic Diffie-Hellman implementations
 * conforms to.
 */
public interface BasicAgreement
{
    /**
     * initialise the agreement engine.
     */
    public void init(
        CipherParameters    param);

    /**
     * return the field size for the agreement algorithm in bytes.
     */
    public int getFieldSize();

    /**
     * given a public key from a given party calculate the next
     * message in the agreement sequence. In particular, if this
     * is a two party agreement it should return the raw shared secret.
     */
    public BigInteger calculateAgreement(
        CipherParameters pubKey);
}
