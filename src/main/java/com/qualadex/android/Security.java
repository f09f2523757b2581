package com.qualadex.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies that a Google Play purchase was signed by Google Play with the key of this app: the
 * purchase's original JSON (the signed data) and its signature are checked against the app's
 * Base64-encoded RSA public key (X.509) with SHA1withRSA.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private Security() {
    }

    /**
     * @param base64PublicKey the app's Base64-encoded public key
     * @param signedData      the purchase's original JSON
     * @param signature       the Base64-encoded signature of the signed data
     * @return whether the signature verifies; false when any of them is empty or the signature is
     * not one of the data by this key
     * @throws IOException when the key is no valid Base64-encoded X.509 RSA key
     */
    public static boolean verifyPurchase(@Nullable String base64PublicKey, @Nullable String signedData,
                                         @Nullable String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Debug.w("Purchase verification failed: missing data");
            return false;
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }

    @NonNull
    private static PublicKey generatePublicKey(@NonNull String base64PublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // RSA is present on every device.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid public key: " + e.getMessage(), e);
        }
    }

    private static boolean verify(@NonNull PublicKey publicKey, @NonNull String signedData, @NonNull String signature) {
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            boolean verified = verifier.verify(signatureBytes);
            if (!verified) {
                Debug.w("Purchase signature does not verify");
            }
            return verified;
        } catch (IllegalArgumentException e) {
            Debug.w("Purchase signature is not Base64");
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            Debug.w("Purchase signature verification failed: %s", e);
        }
        return false;
    }
}
