// Stand-in for the host program's API: builds constraint violations for a property path and a message.
package org.sonatype.nexus.validation;

import java.util.Collections;
import java.util.Iterator;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.metadata.ConstraintDescriptor;

import org.springframework.stereotype.Component;

/**
 * Violations here carry only the path string and message: the Path yields no nodes, descriptor and
 * beans are null, and unwrap always throws, unlike violations built by a Bean Validation provider.
 */
@Component
public class ConstraintViolationFactory
{
  public ConstraintViolation<?> createViolation(final String path, final String message) {
    return new SimpleViolation(path, message);
  }

  private static class SimpleViolation
      implements ConstraintViolation<Object>
  {
    private final Path path;

    private final String message;

    SimpleViolation(final String path, final String message) {
      this.path = new Path()
      {
        @Override
        public Iterator<Node> iterator() {
          return Collections.emptyIterator();
        }

        @Override
        public String toString() {
          return path;
        }
      };
      this.message = message;
    }

    @Override
    public String getMessage() {
      return message;
    }

    @Override
    public String getMessageTemplate() {
      return message;
    }

    @Override
    public Object getRootBean() {
      return null;
    }

    @Override
    public Class<Object> getRootBeanClass() {
      return Object.class;
    }

    @Override
    public Object getLeafBean() {
      return null;
    }

    @Override
    public Object[] getExecutableParameters() {
      return null;
    }

    @Override
    public Object getExecutableReturnValue() {
      return null;
    }

    @Override
    public Path getPropertyPath() {
      return path;
    }

    @Override
    public Object getInvalidValue() {
      return null;
    }

    @Override
    public ConstraintDescriptor<?> getConstraintDescriptor() {
      return null;
    }

    @Override
    public <U> U unwrap(final Class<U> type) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
      return path + ": " + message;
    }
  }
}
