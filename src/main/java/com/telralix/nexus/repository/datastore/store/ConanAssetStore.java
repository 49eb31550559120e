/*
 * Looks up Conan assets in the content data store, narrowed to one repository and one component.
 * Each public finder resolves its @Transactional annotation by reflection on first use and caches
 * it in a static field. It then hands TransactionAspect a closure holding the store, its arguments
 * and a join point, and the aspect runs the matching static Body method. Each body turns the
 * repository and component into internal integer ids. It then queries ConanAssetDAO either by a
 * path pattern that ConanRevisionsHelper builds from revision coordinates, or by asset kind.
 * initJoinPoints runs in the static initializer, before any finder can build a join point.
 */
package com.telralix.nexus.repository.datastore.store;

import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;

import jakarta.inject.Inject;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.transaction.TransactionAspect;
import org.sonatype.nexus.transaction.Transactional;
import org.springframework.beans.factory.annotation.Value;

public class ConanAssetStore
    extends AssetStore<ConanAssetDAO>
{
  /**
   * Static join point parts, one per finder, are set once by initJoinPoints and passed to
   * Factory.makeJP on every call.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;

  private static Annotation ajc$anno$0;

  private static JoinPoint.StaticPart ajc$tjp_1;

  /**
   * Same lazy annotation cache, for findAssetsByComponentAndKind.
   */
  private static Annotation ajc$anno$1;

  private static JoinPoint.StaticPart ajc$tjp_2;

  /**
   * Same lazy annotation cache, for findRecipeRevisionFiles.
   */
  private static Annotation ajc$anno$2;

  private static JoinPoint.StaticPart ajc$tjp_3;

  /**
   * Same lazy annotation cache, for findPackageRevisionFiles.
   */
  private static Annotation ajc$anno$3;

  static {
    { ConanAssetStore.initJoinPoints(); }
  }

  /**
   * Assisted injection lets a factory supply the content data source name per instance, while the
   * injector provides the session supplier and the clustered flag. The flag is false when the
   * property is unset.
   */
  @Inject
  public ConanAssetStore(
      final DataSessionSupplier sessionSupplier,
      @Value("${nexus.datastore.clustered.enabled:false}") final boolean useClusterSafeBatchInsert,
      @Assisted String contentDataSourceName)
  {
    // ConanAssetDAO.class fixes the DAO type that dao() returns, and the Body methods call its
    // Conan-specific queries.
    super(sessionSupplier, useClusterSafeBatchInsert, contentDataSourceName, ConanAssetDAO.class);
  }

  // Each transactional method hands its body to the transaction aspect through a closure.
  @Transactional
  public List<Asset> findPackageRevisions(
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords
  ) 
  {
    try {
      // Reflection below runs only while this cache is still null, so later calls skip
      // getDeclaredMethod.
      Annotation annotation = ajc$anno$0;
      if (annotation == null) {
        // getDeclaredMethod needs these exact parameter types. If the signature changes without
        // this call changing too, it throws NoSuchMethodException, which the catch rethrows.
        annotation = ConanAssetStore.class.getDeclaredMethod("findPackageRevisions", Repository.class, Component.class, ConanRevisionsCoords.class).getAnnotation(Transactional.class);
        ajc$anno$0 = annotation;
      }
      // The state array order is store, then arguments, then join point, and
      // ConanAssetStore$AjcClosure1.run unpacks it in that order. The aspect runs the body under
      // the transaction settings of the given annotation, and its result is cast back to
      // List<Asset>.
      return (List<Asset>) TransactionAspect.aspectOf().invoke(new ConanAssetStore$AjcClosure1(new Object[] { this, repository, component, coords, Factory.makeJP(ajc$tjp_0, this, this, new Object[] { repository, component, coords }) }).linkClosureAndJoinPoint(69648), (Transactional) annotation);
    }
    catch (Throwable thrown) {
      // The caller sees the very exception thrown by reflection, the aspect or the body, with no
      // wrapper, even when it is checked.
      throw rethrow(thrown);
    }
  }

  /**
   * Follows the same transactional route as findPackageRevisions, but filters by an asset kind
   * string instead of revision coordinates. ConanAssetStore$AjcClosure3 runs the body.
   */
  @Transactional
  public List<Asset> findAssetsByComponentAndKind(final Repository repository, final Component component, final String kind) {
    try {
      Annotation annotation = ajc$anno$1;
      if (annotation == null) {
        // The parameter types here must track this method's signature for the annotation lookup to
        // succeed.
        annotation = ConanAssetStore.class.getDeclaredMethod("findAssetsByComponentAndKind", Repository.class, Component.class, String.class).getAnnotation(Transactional.class);
        ajc$anno$1 = annotation;
      }
      return (List<Asset>) TransactionAspect.aspectOf().invoke(new ConanAssetStore$AjcClosure3(new Object[] { this, repository, component, kind, Factory.makeJP(ajc$tjp_1, this, this, new Object[] { repository, component, kind }) }).linkClosureAndJoinPoint(69648), (Transactional) annotation);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Follows the same transactional route, with ConanAssetStore$AjcClosure5 running the
   * recipe-revision file body.
   */
  @Transactional
  public List<Asset> findRecipeRevisionFiles(
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords)
  {
    try {
      Annotation annotation = ajc$anno$2;
      if (annotation == null) {
        annotation = ConanAssetStore.class.getDeclaredMethod("findRecipeRevisionFiles", Repository.class, Component.class, ConanRevisionsCoords.class).getAnnotation(Transactional.class);
        ajc$anno$2 = annotation;
      }
      return (List<Asset>) TransactionAspect.aspectOf().invoke(new ConanAssetStore$AjcClosure5(new Object[] { this, repository, component, coords, Factory.makeJP(ajc$tjp_2, this, this, new Object[] { repository, component, coords }) }).linkClosureAndJoinPoint(69648), (Transactional) annotation);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Follows the same transactional route, with ConanAssetStore$AjcClosure7 running the
   * package-revision file body.
   */
  @Transactional
  public List<Asset> findPackageRevisionFiles(
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords)
  {
    try {
      Annotation annotation = ajc$anno$3;
      if (annotation == null) {
        annotation = ConanAssetStore.class.getDeclaredMethod("findPackageRevisionFiles", Repository.class, Component.class, ConanRevisionsCoords.class).getAnnotation(Transactional.class);
        ajc$anno$3 = annotation;
      }
      return (List<Asset>) TransactionAspect.aspectOf().invoke(new ConanAssetStore$AjcClosure7(new Object[] { this, repository, component, coords, Factory.makeJP(ajc$tjp_3, this, this, new Object[] { repository, component, coords }) }).linkClosureAndJoinPoint(69648), (Transactional) annotation);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Runs inside whatever transaction the aspect set up. It is static, so the store comes in as an
   * argument, and the join point is accepted but not read.
   */
  static final List<Asset> findPackageRevisionsBody(
      final ConanAssetStore store,
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords,
      final JoinPoint joinPoint)
  {
    // The repository needs a ContentFacet. Its contentRepositoryId confines the query to this
    // repository's content.
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    // The component's internal numeric id limits results to assets attached to that component.
    int componentId = InternalIds.internalComponentId(component);
    // Builds a path pattern from the coordinates, meant to cover every package revision under
    // them.
    String pathLike = ConanRevisionsHelper.getAllPackageRevisionsPathLike(coords);
    // Assets whose paths match the pattern are returned, within the given repository and component
    // ids.
    return store.dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }

  /**
   * Static body for findAssetsByComponentAndKind, run through ConanAssetStore$AjcClosure3.
   */
  static final List<Asset> findAssetsByComponentAndKindBody(
      final ConanAssetStore store,
      final Repository repository,
      final Component component,
      final String kind,
      final JoinPoint joinPoint)
  {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    // Matches on asset kind instead of a path pattern, so no coordinates or helper are involved.
    return store.dao().findAssetsByComponentIdAndKind(repositoryId, componentId, kind);
  }

  /**
   * Static body for findRecipeRevisionFiles, run through ConanAssetStore$AjcClosure5.
   */
  static final List<Asset> findRecipeRevisionFilesBody(
      final ConanAssetStore store,
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords,
      final JoinPoint joinPoint)
  {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    // The pattern comes from the recipe-revision file list, unlike the package-revision patterns
    // of the other two bodies.
    String pathLike = ConanRevisionsHelper.getRecipeRevisionFileListPathLike(coords);
    return store.dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }

  /**
   * Static body for findPackageRevisionFiles, run through ConanAssetStore$AjcClosure7.
   */
  static final List<Asset> findPackageRevisionFilesBody(
      final ConanAssetStore store,
      final Repository repository,
      final Component component,
      final ConanRevisionsCoords coords,
      final JoinPoint joinPoint)
  {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    // The pattern comes from the file list of one package revision, where findPackageRevisionsBody
    // uses a pattern for all package revisions.
    String pathLike = ConanRevisionsHelper.getPackageRevisionFileListPathLike(coords);
    return store.dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }

  /**
   * Builds the four method-execution join point descriptors, recording each finder's name,
   * declaring type, parameter types and names, and return type. A rename or a new parameter must
   * be mirrored here.
   */
  static private void initJoinPoints() {
    // The factory is bound to this class and its source file name, which appear in every join
    // point it creates.
    Factory factory = new Factory("ConanAssetStore.java", ConanAssetStore.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findPackageRevisions", "com.telralix.nexus.repository.datastore.store.ConanAssetStore", "org.sonatype.nexus.repository.Repository:org.sonatype.nexus.repository.content.Component:com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords", "repository:component:coords", "", "java.util.List"), 44);
    ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findAssetsByComponentAndKind", "com.telralix.nexus.repository.datastore.store.ConanAssetStore", "org.sonatype.nexus.repository.Repository:org.sonatype.nexus.repository.content.Component:java.lang.String", "repository:component:kind", "", "java.util.List"), 56);
    ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findRecipeRevisionFiles", "com.telralix.nexus.repository.datastore.store.ConanAssetStore", "org.sonatype.nexus.repository.Repository:org.sonatype.nexus.repository.content.Component:com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords", "repository:component:coords", "", "java.util.List"), 67);
    ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findPackageRevisionFiles", "com.telralix.nexus.repository.datastore.store.ConanAssetStore", "org.sonatype.nexus.repository.Repository:org.sonatype.nexus.repository.content.Component:com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords", "repository:component:coords", "", "java.util.List"), 79);
  }

  // Rethrows any throwable unchanged without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // T is erased at runtime, so the cast lets checked throwables pass without being declared. The
    // RuntimeException return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
