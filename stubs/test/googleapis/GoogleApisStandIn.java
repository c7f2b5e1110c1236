// Stand-in for Google's OAuth token endpoint and the Gmail API, which cannot be had here; written from the app's calls alone.
package googleapis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * An HTTPS server on 127.0.0.1:443 for the two calls that the app makes to Google: the token
 * exchange of an authorization code (POST /token on oauth2.googleapis.com) and messages.send
 * (POST /gmail/v1/users/{user}/messages/send on gmail.googleapis.com). Its certificate names both
 * hosts and is issued by the CA that it is given; the test run resolves both names to 127.0.0.1.
 */
public class GoogleApisStandIn implements Closeable
{
    private static final String[] HOSTS = {"oauth2.googleapis.com", "gmail.googleapis.com"};

    private final String clientId;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<MimeMessage> messages = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public GoogleApisStandIn(String clientId, X509Certificate ca, PrivateKey caKey) throws Exception
    {
        this.clientId = clientId;

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();

        long now = System.currentTimeMillis();

        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca, new BigInteger(64, random),
                new Date(now - 86400000L), new Date(now + 86400000L), new X500Name("CN=" + HOSTS[0]), keyPair.getPublic());

        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, HOSTS[0]), new GeneralName(GeneralName.dNSName, HOSTS[1])}));

        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256WithRSA").build(caKey)));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keyPair.getPrivate(), new char[0], new Certificate[] {certificate, ca});

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/token", this::token);
        server.createContext("/gmail/v1/users/", this::send);
        server.start();
    }

    /**
     * A new authorization code, as Google's sign-in hands it to the redirect; it is good for one
     * token exchange.
     */
    public String newCode()
    {
        String code = newValue();

        codes.add(code);

        return code;
    }

    /**
     * The messages that messages.send received, in the order they came.
     */
    public List<MimeMessage> getMessages() {
        return messages;
    }

    private String newValue()
    {
        byte[] value = new byte[16];

        random.nextBytes(value);

        return Hex.encodeHexString(value);
    }

    private void token(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();

        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            String[] nameValue = pair.split("=", 2);

            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }

        // Only grant_type, client_id and a one-time code are checked here; Google's token endpoint
        // also checks redirect_uri and, for clients that have one, client_secret, both of which
        // this stub ignores.
        if (!"authorization_code".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id")) ||
                !codes.remove(form.get("code")))
        {
            answer(exchange, 400, "{\"error\":\"invalid_grant\"}");

            return;
        }

        String token = newValue();

        // A token issued here stays valid until the server is closed, even though the answer says
        // expires_in 3600; Google's access tokens stop working once that time runs out.
        tokens.add(token);

        answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private void send(HttpExchange exchange) throws IOException
    {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));

        if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7)))
        {
            answer(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\",\"status\":\"UNAUTHENTICATED\"}}");

            return;
        }

        // The user segment of the path is never compared with the token, so any user name is
        // accepted; Gmail rejects a user that the token does not cover.
        if (!exchange.getRequestURI().getPath().endsWith("/messages/send"))
        {
            answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");

            return;
        }

        InputStream body = exchange.getRequestBody();

        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }

        String raw = new ObjectMapper().readTree(body).path("raw").asText();

        try {
            messages.add(new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(Base64.decodeBase64(raw))));
        }
        catch (MessagingException e) {
            throw new IOException(e);
        }

        // The reply carries only an id, whereas Gmail's messages.send reply also holds threadId
        // and labelIds.
        answer(exchange, 200, "{\"id\":\"" + newValue() + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);

        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
