package org.bouncycastle.crypto;

import org.java.math.BigInteger;

/**
 * interface for the Digital Signature Algorithm.
 */
public interface DSA
{
    /**
     * Initialise the DSA algorithm.
     *
     * @param forSigning true if we are generating a signature, false
     * for verification.
     * @param param the parameters for signing and verifying.
     */
    public void init(
        boolean                forSigning,
        CipherParameters     param);

    /**
     * sign the passed in message (usually the output of a hash function).
     *
     * @param message the message to be signed.
     * @return the signature values r and s.
     */
    public BigInteger[] generateSignature(byte[] message);

    /**
     * verify the message message against the signature values r and s.
     *
     * @param message the message that was supposed to have been signed.
     * @param r the signature value r
     * @param s the signature value s
     */
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s);
}
