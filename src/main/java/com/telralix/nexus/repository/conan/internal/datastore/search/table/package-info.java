/**
 * Puts all classes in this package behind the clustered datastore feature flag.
 */
@FeatureFlag(name = "nexus.datastore.clustered.enabled")
package com.telralix.nexus.repository.conan.internal.datastore.search.table;

import org.sonatype.nexus.common.app.FeatureFlag;
