// Stand-in for the host program's API: the content database (H2 in memory) reached through MyBatis.
package org.sonatype.nexus.datastore.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.JdbcType;
import org.sonatype.nexus.repository.content.store.AssetBlobDAO;
import org.sonatype.nexus.repository.content.store.AssetDAO;
import org.sonatype.nexus.repository.content.store.ComponentDAO;
import org.sonatype.nexus.repository.content.store.ContentRepositoryDAO;
import org.sonatype.nexus.transaction.TransactionAspect;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

/**
 * Holds the MyBatis configuration (variable {@code format} = "conan", so mapper XML names tables
 * {@code ${format}_asset} etc.) and the sessions. A DAO from {@link #dao} works on the thread's session while
 * {@link #transact} runs, otherwise each call runs in a session of its own that commits at once.
 */
@Component
public class DataSessionSupplier
    implements DisposableBean
{
  public static final String FORMAT = "conan";

  public static final String URL = "jdbc:h2:mem:repository;DB_CLOSE_DELAY=-1";

  /**
   * Base DAOs, in the order their tables are created.
   */
  private static final List<Class<?>> BASE_DAOS =
      List.of(ContentRepositoryDAO.class, ComponentDAO.class, AssetBlobDAO.class, AssetDAO.class);

  @FunctionalInterface
  public interface Work<R, E extends Throwable>
  {
    R run() throws E;
  }

  private final PooledDataSource dataSource;

  private final Configuration configuration;

  private final SqlSessionManager sessions;

  public DataSessionSupplier() {
    dataSource = new PooledDataSource("org.h2.Driver", URL, "sa", "");
    configuration = new Configuration(new Environment("repository", new JdbcTransactionFactory(), dataSource));
    configuration.getVariables().setProperty("format", FORMAT);
    configuration.setMapUnderscoreToCamelCase(true);
    configuration.setJdbcTypeForNull(JdbcType.NULL);
    sessions = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(configuration));
    for (Class<?> daoClass : BASE_DAOS) {
      register(daoClass);
    }
    dao(ContentRepositoryDAO.class).createSchema();
    dao(ComponentDAO.class).createSchema();
    dao(AssetBlobDAO.class).createSchema();
    dao(AssetDAO.class).createSchema();
    TransactionAspect.aspectOf().setDataSessionSupplier(this);
  }

  /**
   * Adds a DAO interface; MyBatis reads the mapper XML at the interface's path
   * (e.g. {@code com/example/FooDAO.xml}) from the classpath when there is one.
   */
  public synchronized void register(final Class<?> daoClass) {
    if (!configuration.hasMapper(daoClass)) {
      configuration.addMapper(daoClass);
    }
  }

  public <T> T dao(final Class<T> daoClass) {
    register(daoClass);
    return sessions.getMapper(daoClass);
  }

  /**
   * A plain connection to the database, for database migration steps.
   */
  public Connection openConnection() throws SQLException {
    return dataSource.getConnection();
  }

  /**
   * Runs the work in the thread's session, opening (and afterwards committing and closing) one when none is open.
   * A failure leaves the changes uncommitted.
   */
  public <R, E extends Throwable> R transact(final Work<R, E> work) throws E {
    if (sessions.isManagedSessionStarted()) {
      return work.run();
    }
    sessions.startManagedSession();
    try {
      R result = work.run();
      sessions.commit(true);
      return result;
    }
    finally {
      sessions.close();
    }
  }

  /**
   * Drops the in-memory database, so that a later context in the same JVM starts empty.
   */
  @Override
  public void destroy() throws SQLException {
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute("SHUTDOWN");
    }
    finally {
      dataSource.forceCloseAll();
    }
  }
}
