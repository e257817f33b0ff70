// Stand-in for an Active Directory server: an in-memory LDAP server on localhost, loaded from an LDIF file.
// Usage: DirectoryServer [port, default 10389] [LDIF file, default the bundled directory.ldif]
package io.oblevik.stubs.directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class DirectoryServer {

    private DirectoryServer() {
    }

    public static void main(String[] args) throws IOException, LDIFException, LDAPException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
        try (InputStream ldif = args.length > 1 ? new FileInputStream(args[1]) : DirectoryServer.class.getResourceAsStream("/directory.ldif")) {
            InMemoryDirectoryServer server = start(port, ldif);
            System.out.println("Directory server listening on localhost:" + server.getListenPort());
        }
    }

    /**
     * Starts the server on localhost (port 0 picks a free one). The first LDIF entry is the base DN.
     * A bind as user@domain is taken as the entry whose userPrincipalName it is, as Active Directory does.
     */
    public static InMemoryDirectoryServer start(int port, InputStream ldif) throws IOException, LDIFException, LDAPException {
        List<Entry> entries = new ArrayList<>();
        try (LDIFReader reader = new LDIFReader(ldif)) {
            for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry()) {
                entries.add(entry);
            }
        }
        String baseDn = entries.get(0).getDN();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
        // No schema checks, so entries may use Active Directory's classes and attributes.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("localhost", InetAddress.getLoopbackAddress(), port, null));
        InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                SimpleBindRequest bind = request.getRequest();
                if (bind.getBindDN().contains("@")) {
                    SearchResultEntry user = server[0].searchForEntry(baseDn, SearchScope.SUB,
                            Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
                    if (user == null) {
                        throw new LDAPException(ResultCode.INVALID_CREDENTIALS);
                    }
                    request.setRequest(new SimpleBindRequest(user.getDN(), bind.getPassword().getValue()));
                }
            }
        });
        server[0] = new InMemoryDirectoryServer(config);
        server[0].addEntries(entries);
        server[0].startListening();
        return server[0];
    }
}
