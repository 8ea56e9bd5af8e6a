/*
 * Builds a trust store from a stream of X.509 CA certificates and uses it to judge peer
 * certificate chains. The constructor loads each currently valid certificate with non-empty
 * subject and issuer names, keyed by serial number, and throws if none qualify. checkServerTrusted
 * filters on auth type and on the leaf certificate's dates, then calls checkClientTrusted, which
 * runs PKIX path validation against the store with revocation checking off. getAcceptedIssuers
 * reports the certificates held in the store.
 */
package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

/**
 * This class is a trust store manager
 */
class PCLTrustManager implements X509TrustManager {

   /**
    * Log tag
    */
   public static final String TAG = "PCLSERVICELIB_2.20.00";

   /**
    * KeyStore instance
    */
   private KeyStore trustStore;

   /**
    * Constructor: builds the trust store from the certificates of the provided trustIn
    *
    * @param trustIn CA certificate file
    */
   @SneakyThrows
   public PCLTrustManager(InputStream trustIn)
         throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

      // Create an empty keyStore
      trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with null creates an empty in-memory store, so entries can be added without any
      // backing file.
      trustStore.load(null);

      //check if trust store is empty
      boolean listEmpty = true;

      CertificateFactory caCertificateFactory = CertificateFactory
         .getInstance("X.509");
      // All certificates in the stream are parsed at once, so one bundle may hold several roots.
      Collection<?> certs = caCertificateFactory
         .generateCertificates(trustIn);
      // Add new certificates
      for (Object certificate : certs) {
         try {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            // Expired or not-yet-valid certificates throw here and are only logged by the catch
            // below, so they are skipped rather than failing the whole load.
            x509Certificate.checkValidity();

            X500Principal subject = x509Certificate.getSubjectX500Principal();
            X500Principal issuer = x509Certificate.getIssuerX500Principal();

            if ((subject != null) && (issuer != null)) {
               String subjectName = subject.getName();
               String issuerName = issuer.getName();

               if ((subjectName != null) && (issuerName != null) && (!subjectName.isEmpty()) &&
                  (!issuerName.isEmpty())) {

                  String certficatIdentifier = x509Certificate.getSerialNumber().toString();
                  PclLog.d(TAG, "Add to truststore: " + certficatIdentifier);
                  // The serial number serves as the alias, so a later certificate with the same
                  // serial replaces the earlier entry.
                  trustStore.setCertificateEntry(certficatIdentifier, x509Certificate);//register certificate
                  listEmpty = false;
               }

            }


         } catch (KeyStoreException | CertificateNotYetValidException | CertificateExpiredException e) {
            PclLog.w(TAG, e.getMessage());
         }
      }

      // Cleared only when at least one certificate was stored; for example, a bundle of two
      // expired roots ends here and the constructor throws.
      if (listEmpty) {
         throw new CertificateException("No valid Root CA found");
      }

   }

   /**
    * Checks the provided certificate chain against the trust store.
    *
    * @param cert     Certificate
    * @param authType authentication type
    */
   @Override
   public void checkClientTrusted(X509Certificate[] cert, String authType)
      throws CertificateException {

      PclLog.d(TAG, "checkClientTrusted");

      CertPath cp = null;
      CertPathValidator cpv = null;
      PKIXParameters params = null;
      try {
         cpv = CertPathValidator.getInstance("PKIX");
         cp = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(cert));
         params = new PKIXParameters(trustStore);
         // With revocation off, validation needs no CRL or OCSP access.
         params.setRevocationEnabled(false);
      } catch (KeyStoreException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
         PclLog.e(TAG, e);
      }
      try {
         // generateCertPath keeps the array order, so the chain must run from leaf toward root; a
         // chain that does not lead to a stored anchor fails here and surfaces as
         // CertificateException.
         cpv.validate(cp, params);
      } catch (CertPathValidatorException e) {
         PclLog.e(TAG, e);
         throw new CertificateException(e);
      } catch (InvalidAlgorithmParameterException e) {
         PclLog.e(TAG, e);
         throw new CertificateException(e);
      }
   }

   private boolean isValidAuthType(final String authType) {
      // Comparison ignores case, so "rsa" and "RSA" both pass, while any other key exchange such
      // as "DHE_RSA" is rejected.
      return (authType != null) && (!authType.isEmpty()) &&
         (authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA") ||
            authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA"));
   }

   /**
    * This method aims to check server/terminal certificates are accepted or not.
    * <p>
    * {@inheritDoc}
    */
   @Override
   public void checkServerTrusted(X509Certificate[] cert, String authType)
      throws CertificateException {

      PclLog.d(TAG, "checkServerTrusted");

      // Null or empty input raises IllegalArgumentException rather than CertificateException.
      if ((cert == null) || (cert.length == 0)) {
         throw new IllegalArgumentException("Certificate is null or empty");
      }

      if ((authType == null) || (authType.length() == 0)) {
         throw new IllegalArgumentException("Authtype is null or empty");
      }

      // Check auth type
      if (!isValidAuthType(authType)) {
         throw new CertificateException("Certificate is not trust");
      }

      //Check certificate to be valid
      try {
         // Only the leaf certificate's dates are checked here; the rest of the chain is judged by
         // path validation.
         cert[0].checkValidity();
      } catch (Exception e) {
         PclLog.e(TAG, e);
         throw new CertificateException("Certificate is not valid or trusted");
      }

      // Check the chain against the trust store
      checkClientTrusted(cert, authType);

   }

   /**
    * This method returns a list of implied certX509 certificate array.
    * {@inheritDoc}
    *
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      PclLog.d(TAG, "getAcceptedIssuers");
      List<X509Certificate> listX509 = new ArrayList<>();
      //add trusted certificates
      try {
         Enumeration<String> enumeration = trustStore.aliases();

         while (enumeration.hasMoreElements()) {
            String alias = enumeration.nextElement();
            // The constructor stores only X509Certificate entries, so the cast matches the store's
            // content.
            listX509.add((X509Certificate) trustStore.getCertificate(alias));

         }
      } catch (KeyStoreException | NoSuchElementException e) {
         PclLog.d(TAG, e);
      }

      // If listing the aliases throws, the certificates gathered so far are returned, possibly as
      // an empty array.
      return listX509.toArray(new X509Certificate[listX509.size()]);
   }

}
