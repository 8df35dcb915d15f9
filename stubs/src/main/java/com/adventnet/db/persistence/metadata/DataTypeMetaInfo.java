/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.persistence.metadata;

import com.adventnet.ds.query.Column;

import java.util.List;

public interface DataTypeMetaInfo {
    void validate(Object value);

    boolean isEncrypted();

    boolean processInput();

    void validateCriteriaInput(Column column, Object value, int comparator, boolean isCaseSensitive);

    boolean matches(int comparator, Object lhsValue, Object rhsValue, boolean isCaseSensitive);

    boolean processCheckConstraint();

    int getMaxLength(int maxLength);

    int getPrecision(int precision);

    Object getValueHolder();

    boolean isReferenceable();

    List<String> referenceableTypes();

    void validate(Object value, int maxLength, int precision);

    void validateAllowedValues(AllowedValues allowedValue);

    void validateValueForAllowedValues(AllowedValues allowedValue, Object value);

    boolean isPartialIndexSupported();
}
