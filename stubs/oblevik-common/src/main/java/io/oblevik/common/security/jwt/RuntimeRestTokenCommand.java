// Stand-in for the management application's token issuing: signs a runtime REST JWT for a stored user,
// stores it and prints it. Usage: RuntimeRestTokenCommand <properties file> <login>
package io.oblevik.common.security.jwt;

import io.oblevik.common.security.domain.TokenType;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class RuntimeRestTokenCommand {

    public static void main(String[] args) throws IOException, SQLException {
        if (args.length != 2) {
            System.err.println("Usage: RuntimeRestTokenCommand <properties file> <login>");
            System.exit(2);
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        System.out.println(issue(properties, args[1]));
    }

    public static String issue(Properties properties, String login) throws SQLException {
        String secret = properties.getProperty("oblevik.security.jwt.secret-key");
        if (secret == null || secret.isBlank()) {
            throw new JwtSecretKeyNotSpecifiedException("oblevik.security.jwt.secret-key is not set");
        }
        try (Connection connection = DriverManager.getConnection(properties.getProperty("oblevik.database.url"),
                properties.getProperty("oblevik.database.username"), properties.getProperty("oblevik.database.password"))) {
            String token;
            try (PreparedStatement select = connection.prepareStatement(
                    "SELECT first_name, last_name, email FROM oblevik_user WHERE login = ?")) {
                select.setString(1, login);
                try (ResultSet user = select.executeQuery()) {
                    if (!user.next()) {
                        throw new IllegalArgumentException("No user with login " + login);
                    }
                    token = Jwts.builder()
                            .claim("userLogin", login)
                            .claim("firstName", user.getString(1))
                            .claim("lastName", user.getString(2))
                            .claim("email", user.getString(3))
                            .signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)))
                            .compact();
                }
            }
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO jwt_token (token, token_type) VALUES (?, ?)")) {
                insert.setString(1, token);
                insert.setString(2, TokenType.RUNTIME_REST_TOKEN.name());
                insert.executeUpdate();
            }
            return token;
        }
    }
}
