package com.ef.efekta;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The stand-in server for a run or a test: started on a free port on a copy of stubs/server/data,
 * with the app's host settings pointed at it.
 */
final class StandIn {

    private StandIn() {
    }

    static StubServer start(File dataCopy) throws IOException {
        Path from = Paths.get("stubs/server/data");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path to = dataCopy.toPath().resolve(from.relativize(file).toString());
            Files.createDirectories(to.getParent());
            Files.copy(file, to);
        }
        StubServer server = new StubServer(dataCopy, 0).start();
        System.setProperty("efekta.hostname", server.getHostname());
        System.setProperty("efekta.forgotPasswordUrl",
                "https://" + server.getHostname() + "/handlers/forgotpassword.ashx");
        return server;
    }
}
