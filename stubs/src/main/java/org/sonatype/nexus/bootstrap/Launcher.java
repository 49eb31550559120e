// Stand-in for the host program: starts the Spring context with the plug-in, the repository and REST fronts on 127.0.0.1.
package org.sonatype.nexus.bootstrap;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.httpbridge.RepositoryHttpHandler;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.rest.RestHttpHandlerFactory;
import org.sonatype.nexus.upgrade.datastore.DatabaseMigrations;
import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.type.filter.RegexPatternTypeFilter;

public class Launcher
    implements AutoCloseable
{
  /**
   * The plug-in's classes of an older version that the program does not load.
   */
  private static final Pattern OLD_VERSION = Pattern.compile("com\\.telralix\\.nexus\\.repository\\.conan\\.datastore\\..*");

  private final AnnotationConfigApplicationContext context;

  private final HttpServer server;

  private final ExecutorService executor;

  private final int port;

  private Launcher(final AnnotationConfigApplicationContext context, final HttpServer server,
                   final ExecutorService executor, final int port)
  {
    this.context = context;
    this.server = server;
    this.executor = executor;
    this.port = port;
  }

  /**
   * Starts the host with the given settings on top of the defaults; port 0 picks a free port.
   */
  public static Launcher start(final int requestedPort, final Map<String, String> settings) throws Exception {
    int port = requestedPort == 0 ? freePort() : requestedPort;
    Map<String, Object> properties = new HashMap<>();
    properties.put("nexus.spring.only", "true");
    properties.putAll(settings);
    properties.put("nexus.http.port", String.valueOf(port));

    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", properties));
    // settings such as durations ("30s") are converted as the host does
    context.getBeanFactory().setConversionService(ApplicationConversionService.getSharedInstance());
    ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
    scanner.addExcludeFilter(new RegexPatternTypeFilter(OLD_VERSION));
    scanner.scan("org.sonatype.nexus", "com.telralix.nexus");
    context.refresh();
    context.getBean(DatabaseMigrations.class).migrate();

    ExecutorService executor = Executors.newCachedThreadPool();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/repository/", context.getBean(RepositoryHttpHandler.class));
    server.createContext("/service/rest", RestHttpHandlerFactory.create(context));
    server.setExecutor(executor);
    server.start();
    return new Launcher(context, server, executor, port);
  }

  /**
   * Creates the repositories the start command offers: a hosted repository, a V2 and a V1 proxy of
   * it, and a group of the hosted repository and the V2 proxy.
   */
  public void createDefaultRepositories() throws Exception {
    RepositoryManager manager = context.getBean(RepositoryManager.class);
    String hostedUrl = baseUrl() + "/repository/conan-hosted";
    manager.create(configuration("conan-hosted", "conan-hosted", "storage", Map.of("writePolicy", "ALLOW")));
    Configuration proxy = configuration("conan-proxy", "conan-proxy", "proxy", Map.of("remoteUrl", hostedUrl));
    proxy.attributes("conan").set("conanVersion", "V2");
    manager.create(proxy);
    Configuration proxyV1 = configuration("conan-proxy-v1", "conan-proxy", "proxy", Map.of("remoteUrl", hostedUrl));
    proxyV1.attributes("conan").set("conanVersion", "V1");
    manager.create(proxyV1);
    manager.create(configuration("conan-group", "conan-group", "group",
        Map.of("memberNames", List.of("conan-hosted", "conan-proxy"))));
  }

  public static Configuration configuration(
      final String name,
      final String recipe,
      final String section,
      final Map<String, Object> values)
  {
    Configuration configuration = new Configuration();
    configuration.setRepositoryName(name);
    configuration.setRecipeName(recipe);
    configuration.getAttributes().put(section, new HashMap<>(values));
    return configuration;
  }

  public AnnotationConfigApplicationContext getContext() {
    return context;
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port;
  }

  @Override
  public void close() {
    server.stop(0);
    executor.shutdownNow();
    context.close();
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /**
   * The start command: settings come from system properties named nexus.*.
   */
  public static void main(final String[] args) throws Exception {
    Map<String, String> settings = new HashMap<>();
    System.getProperties().stringPropertyNames().stream()
        .filter(name -> name.startsWith("nexus."))
        .forEach(name -> settings.put(name, System.getProperty(name)));
    Launcher launcher = start(Integer.parseInt(settings.getOrDefault("nexus.http.port", "8081")), settings);
    launcher.createDefaultRepositories();
    for (String name : List.of("conan-hosted", "conan-proxy", "conan-proxy-v1", "conan-group")) {
      System.out.println(name + ": " + launcher.baseUrl() + "/repository/" + name + "/");
    }
    System.out.println("REST API: " + launcher.baseUrl() + "/service/rest/");
    Runtime.getRuntime().addShutdownHook(new Thread(launcher::close));
    Thread.currentThread().join();
  }
}
