/*
 * Generates a self-signed RSA code-signing certificate and key once, then loads them on demand.
 * Both are stored as a PKCS12 file with a random password kept in a sibling text file.
 * generateKeyStoreForServerCertificate must have succeeded before getServerKeyEntry is called.
 * Both methods resolve their files from the bsp.keystore.dir property on every call, so that
 * property must not change between them. Generation is synchronized and skipped when the .p12 file
 * exists, so repeated calls are harmless; its failures are logged, never thrown.
 */
package com.me.bmp.server.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

/**
 * The server's code-signing keystore (PKCS12, alias "server"): an RSA key with a self-signed
 * certificate, kept in the folder named by the system property bsp.keystore.dir (default
 * data/keystore) with its generated password beside it.
 */
public class KeyStoreHandler {

    private static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    private static final String ALIAS = "server";

    /**
     * The directory is looked up on each call, so both the .p12 and the .pass file always sit in
     * the folder the property names at that moment.
     */
    private File getKeyStoreFile(String extension) {
        return new File(System.getProperty("bsp.keystore.dir", "data" + File.separator + "keystore"), "server." + extension);
    }

    /** Creates the keystore unless it exists; details may name the certificate's common_name and validity_days. */
    public synchronized void generateKeyStoreForServerCertificate(JSONObject details) {
        File file = getKeyStoreFile("p12");
        // Only the .p12 file is checked, so an existing keystore is kept even if its password file
        // is absent.
        if (file.exists()) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=" + details.optString("common_name", "Browser Security Server"));
            long now = System.currentTimeMillis();
            // Validity is days times milliseconds per day; the default 3650 gives 3650 ×
            // 86,400,000 = 315,360,000,000 ms, about ten years.
            Date notAfter = new Date(now + details.optLong("validity_days", 3650) * 86400000L);
            // Issuer and subject are the same name, which makes the certificate self-signed. The
            // serial is the creation time in milliseconds and notBefore is one day back. Key usage
            // is critical and limited to digital signatures, code signing is a non-critical
            // extended usage, and the certificate is signed with SHA256withRSA by its own private
            // key.
            Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L), notAfter, name, pair.getPublic())
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature))
                    .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            // 24 random bytes are a multiple of three, so Base64 turns them into exactly 32
            // characters with no padding.
            byte[] secret = new byte[24];
            new SecureRandom().nextBytes(secret);
            char[] password = Base64.getEncoder().encodeToString(secret).toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with null initialises an empty keystore; setKeyEntry would fail on an
            // unloaded one.
            keyStore.load(null, null);
            keyStore.setKeyEntry(ALIAS, pair.getPrivate(), password, new Certificate[]{certificate});
            file.getParentFile().mkdirs();
            // The password is written before the keystore. If storing the keystore then fails, no
            // .p12 exists, so the next call generates again and overwrites this file.
            Files.writeString(getKeyStoreFile("pass").toPath(), new String(password));
            try (OutputStream out = new FileOutputStream(file)) {
                keyStore.store(out, password);
            }
            LOGGER.log(Level.INFO, "Server keystore generated: {0}", file);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot generate the server keystore", ex);
        }
    }

    /**
     * Reads the password from the .pass file and uses it both to open the .p12 and to unlock the
     * key under the "server" alias. Missing files or a wrong password throw, and the result is
     * null when the keystore has no such alias.
     */
    public KeyStore.PrivateKeyEntry getServerKeyEntry() throws Exception {
        // The whole file is used untrimmed, so it must hold exactly the password as
        // generateKeyStoreForServerCertificate wrote it.
        char[] password = Files.readString(getKeyStoreFile("pass").toPath()).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(getKeyStoreFile("p12"))) {
            keyStore.load(in, password);
        }
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, new KeyStore.PasswordProtection(password));
    }
}
