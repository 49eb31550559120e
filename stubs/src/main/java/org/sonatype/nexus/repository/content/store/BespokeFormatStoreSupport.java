// Stand-in for the host program's API: registers a format's store beans and its FormatStoreManager with Spring.
package org.sonatype.nexus.repository.content.store;

import java.lang.reflect.Constructor;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.content.browse.store.BrowseNodeStore;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AutowireCandidateQualifier;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

import static com.google.common.base.Preconditions.checkState;

/**
 * The subclass names its format with {@code @Qualifier("<format>")}; its type arguments are the store classes.
 * Each store gets a bean "<format><BaseStoreClass>" (e.g. "conanAssetStore"), built with
 * (DataSessionSupplier, clustered flag, content store name = format[, DAO class]), the DAO class taken from the
 * store's type argument. A {@link FormatStoreManager} bean "<format>FormatStoreManager", qualified with the format,
 * gives those stores to the content facets.
 */
public abstract class BespokeFormatStoreSupport<
    CONTENT_REPOSITORY_STORE extends ContentRepositoryStore<?>,
    COMPONENT_STORE extends ComponentStore<?>,
    ASSET_STORE extends AssetStore<?>,
    ASSET_BLOB_STORE extends AssetBlobStore<?>,
    BROWSE_NODE_STORE extends BrowseNodeStore<?>>
    implements BeanDefinitionRegistryPostProcessor, EnvironmentAware
{
  private static final Class<?>[] BASE_STORES = {
      ContentRepositoryStore.class, ComponentStore.class, AssetStore.class, AssetBlobStore.class, BrowseNodeStore.class
  };

  private Environment environment;

  @Override
  public void setEnvironment(final Environment environment) {
    this.environment = environment;
  }

  @Override
  public void postProcessBeanDefinitionRegistry(final BeanDefinitionRegistry registry) {
    Qualifier qualifier = AnnotationUtils.findAnnotation(getClass(), Qualifier.class);
    checkState(qualifier != null, "%s needs @Qualifier(<format>)", getClass().getName());
    String format = qualifier.value();
    boolean clustered = environment != null
        && environment.getProperty("nexus.datastore.clustered.enabled", Boolean.class, false);
    BeanFactory beanFactory = (BeanFactory) registry;

    ResolvableType[] storeTypes = ResolvableType.forClass(getClass()).as(BespokeFormatStoreSupport.class).getGenerics();
    String[] names = new String[storeTypes.length];
    for (int i = 0; i < storeTypes.length; i++) {
      Class<?> storeClass = storeTypes[i].resolve();
      Class<?> daoClass = storeTypes[i].as(BASE_STORES[i]).getGeneric(0).resolve();
      checkState(storeClass != null && daoClass != null, "Cannot resolve store type %s", storeTypes[i]);
      names[i] = format + BASE_STORES[i].getSimpleName();
      RootBeanDefinition definition = new RootBeanDefinition(storeClass);
      definition.setTargetType(storeTypes[i]);
      definition.setInstanceSupplier(
          () -> newStore(storeClass, daoClass, beanFactory.getBean(DataSessionSupplier.class), clustered, format));
      registry.registerBeanDefinition(names[i], definition);
    }

    RootBeanDefinition manager = new RootBeanDefinition(FormatStoreManager.class);
    manager.setInstanceSupplier(() -> new FormatStoreManager(
        beanFactory.getBean(names[0], ContentRepositoryStore.class),
        beanFactory.getBean(names[1], ComponentStore.class),
        beanFactory.getBean(names[2], AssetStore.class),
        beanFactory.getBean(names[3], AssetBlobStore.class)));
    manager.addQualifier(new AutowireCandidateQualifier(Qualifier.class, format));
    registry.registerBeanDefinition(format + "FormatStoreManager", manager);
  }

  @Override
  public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) {
    // all is done on the registry
  }

  /**
   * Uses the store's (DataSessionSupplier, boolean, String, Class) constructor, or a format store's
   * (DataSessionSupplier, boolean, String) one.
   */
  private static Object newStore(
      final Class<?> storeClass,
      final Class<?> daoClass,
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String format)
  {
    for (Constructor<?> constructor : storeClass.getConstructors()) {
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length == 4 && types[0] == DataSessionSupplier.class && types[3] == Class.class) {
        return BeanUtils.instantiateClass(constructor, sessionSupplier, clustered, format, daoClass);
      }
      if (types.length == 3 && types[0] == DataSessionSupplier.class && types[2] == String.class) {
        return BeanUtils.instantiateClass(constructor, sessionSupplier, clustered, format);
      }
    }
    throw new IllegalStateException("No store constructor on " + storeClass.getName());
  }
}
