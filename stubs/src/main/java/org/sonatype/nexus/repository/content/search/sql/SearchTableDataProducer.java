// Stand-in for the host program's API: builds the search-table row of a stored component through its format's hook.
package org.sonatype.nexus.repository.content.search.sql;

import java.util.Optional;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.search.sql.SearchTableData;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * The {@link SearchCustomFieldContributor} whose {@code @Qualifier} value is the repository's format fills the row
 * from each asset of the component and decides which asset paths may be searched; without one every path may.
 */
@Component
public class SearchTableDataProducer
{
  private final ObjectProvider<SearchCustomFieldContributor> contributors;

  public SearchTableDataProducer(final ObjectProvider<SearchCustomFieldContributor> contributors) {
    this.contributors = contributors;
  }

  public SearchTableData createSearchTableData(final Repository repository, final FluentComponent component) {
    Optional<SearchCustomFieldContributor> contributor = contributor(repository.getFormat().getValue());
    SearchTableData data = new SearchTableData();
    for (FluentAsset asset : component.assets()) {
      contributor.ifPresent(hook -> hook.populateSearchCustomFields(data, asset));
      if (contributor.map(hook -> hook.isEnableSearchByPath(asset.path())).orElse(true)) {
        data.addPath(asset.path());
      }
    }
    return data;
  }

  private Optional<SearchCustomFieldContributor> contributor(final String format) {
    return contributors.stream()
        .filter(hook -> {
          Qualifier qualifier =
              AnnotatedElementUtils.findMergedAnnotation(ClassUtils.getUserClass(hook), Qualifier.class);
          return qualifier != null && qualifier.value().equals(format);
        })
        .findFirst();
  }
}
