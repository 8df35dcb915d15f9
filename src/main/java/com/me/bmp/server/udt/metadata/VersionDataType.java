/*
 * Describes a version column type to the persistence layer: values are kept as strings (convert
 * returns its input unchanged), limited to a length that defaults to 50, and may not be byte data.
 * Criteria are handled in two steps. validateCriteriaInput refuses comparators 4 to 7, 14 and 15,
 * column operands of the wrong type, and wrongly shaped array operands. matches evaluates a
 * criterion in memory: it settles null operands first, then compares the left side's string form
 * against the right side. Pattern comparators go through convertGlobToRegEx, which turns a
 * wildcard pattern into the regular expression that checkForLike matches against.
 */
package com.me.bmp.server.udt.metadata;

import com.adventnet.db.persistence.metadata.AllowedValues;
import com.adventnet.db.persistence.metadata.DataTypeMetaInfo;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionDataType implements DataTypeMetaInfo
{
    private static final Logger LOGGER = Logger.getLogger(VersionDataType.class.getName());
    
    @Override
    public void validate(Object value)
    {
        // Only byte data is refused; every other type passes, null included.
        if (!(value instanceof java.io.ByteArrayInputStream) && !(value instanceof byte[])) {
            return;
        }
        throw new IllegalArgumentException("The object should not be of ByteArrayInputStream or byte[]");
    }
    
    public Object convert(final String value) {
    	return value;
	}

    @Override
    public boolean isEncrypted() {
        return false;
    }
    
	@Override
	public boolean processInput() {
		return true;
	}
	
	@Override
	public void validateCriteriaInput(Column column, Object value, int comparator, boolean isCaseSensitive) {
		// These comparators are refused whatever the value is; in matches, 4 to 7 would only ever
		// yield false.
		if (comparator == 14 || comparator == 15
				|| comparator == 4 || comparator == 5
				|| comparator == 6 || comparator == 7) {
            throw new IllegalArgumentException("Comparator is not supported for datatype BSPVERSIONTYPE");
        }
		else if (value instanceof Column) {
			Column valueColumn = (Column) value;
			// A column operand passes when its SQL type equals the criterion column's type or is
			// VARCHAR; otherwise only a derived column whose subquery's first select column is
			// CHAR or BSPVERSIONTYPE is let through.
			if ((valueColumn.getType() != column.getType()) && (valueColumn.getType() != Types.VARCHAR)) {
				if (value instanceof com.adventnet.ds.query.DerivedColumn) {
					DerivedColumn dc = (DerivedColumn) value;
					// The subquery is cast to SelectQuery and its first select column is read, so
					// the derived column must select at least one column.
					SelectQuery query = (SelectQuery) dc.getSubQuery();
					Column selectColumn = (Column) query.getSelectColumns().get(0);
					String dataType = selectColumn.getDataType();
					if (dataType.equals("CHAR") || dataType.equals("BSPVERSIONTYPE")) {
						return;
					}
				}
				throw new IllegalArgumentException(
						"Both the Column :: " + column + " and valueColumn :: " + valueColumn
								+ " should be of same type in the criteria");
			}
		} else if ((comparator == 8) || (comparator == 9)) {
			if (value == null) {
				throw new IllegalArgumentException(
						"Null value cannot be set in the criteria when the comparator is IN/NOT_IN");
			}
			try {
				// Array.getLength throws for anything that is not an array, so both object and
				// primitive arrays pass here, and any other value ends in an
				// IllegalArgumentException.
				Array.getLength(value);
			} catch (Exception e) {
				throw new IllegalArgumentException("Value for IN/NOT_IN comparator is not an array", e);
			}

		}  else if (value instanceof Object[]) {
			throw new IllegalArgumentException("For comparator the input should not be of array format");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean matches(int comparator, Object lhsValue, Object rhsValue, boolean isCaseSensitive) {
		// For comparators 1 and 3, exactly one null side counts as a mismatch and yields true; two
		// nulls fall through to the checks below.
		if (comparator == 3 || comparator == 1) {
			if (lhsValue == null && rhsValue != null || lhsValue != null && rhsValue == null) {
				return true;
			}
		}
		// A null left side against a non-null right side fails every other comparator.
		if (lhsValue == null && rhsValue != null) {
			return false;
		} else if (rhsValue == null) {
			// With a null right side, 0 and 2 hold only when the left side is also null. 1 and 3
			// reach this point only with both sides null, so they give false. 8 to 13 always give
			// false, and any other comparator goes on with a null right side.
			switch (comparator) {
			case 0:
			case 2:
				return lhsValue == rhsValue;
			case 1:
			case 3:
				return lhsValue != rhsValue;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return false;
			}
		}

		// The left side is compared by its string form, so a null left side becomes "null".
		return  matches(String.valueOf(lhsValue), rhsValue, comparator, Types.VARCHAR, isCaseSensitive);
	}
	
	@SuppressWarnings("unchecked")
	private boolean matches(String mapValue, Object rhsValue, int comparator, int type, boolean isCaseSensitive) {
		// Comparators that have no case below, 14 and 15 for example, return this initial false,
		// as do 4 to 7.
		boolean result = false;
		// An array right side is accepted only for 2, 3, 8 and 9.
		if(8 != comparator && 9 != comparator && 2 != comparator && 3 != comparator && rhsValue instanceof Object[]) {
			throw new IllegalArgumentException("Criteria ObjectValue String[] received, cannot use with QueryConstants " + comparator);
		}
		switch (comparator) {
		
		case 0: {
			// Equality ignores case: "1.2.A" equals "1.2.a".
			result = mapValue.equalsIgnoreCase(rhsValue.toString());
			break;
		}
		case 1: {
			result = !(mapValue.equalsIgnoreCase(rhsValue.toString()));
			break;
		}
		case 4: {
			// Comparing version for all BSP windows versions are not supported!!
			break;
		}
		case 5: {
			// Comparing version for all BSP windows versions are not supported!!
			break;
		}
		case 6:{
			// Comparing version for all BSP windows versions are not supported!!
			break;
		}
		case 7:{
			// Comparing version for all BSP windows versions are not supported!!
			break;
		}
		case 8: {
			// Membership relies on List.contains and String.equals, so unlike case 0 it is
			// case-sensitive, and only String elements can match.
			result = Arrays.asList((Object[])rhsValue).contains(mapValue);
			break;
		}
		case 9: {
			result = !Arrays.asList((Object[])rhsValue).contains(mapValue);
			break;
		}
		case 2:{
			result = checkForLike(mapValue,rhsValue,isCaseSensitive) ;
			break;
		}
		case 3:{
			result = !checkForLike(mapValue,rhsValue,isCaseSensitive);
			break;
		}
		case 10:{
			// Prefix, suffix and substring checks are case-sensitive and ignore isCaseSensitive.
			result = mapValue.startsWith(rhsValue.toString());
			break;
		}
		case 11:{
			result = mapValue.endsWith(rhsValue.toString());
			break;
		}
		case 12:{
			result = mapValue.contains(rhsValue.toString());
			break;
		}
		case 13:{
			result = !(mapValue.contains(rhsValue.toString()));
			break;
		}

		}
		return result;
	}
	
	private boolean checkForLike(String lhsValue,Object rhsValue,boolean isCaseSensitive){
		String patternString = rhsValue.toString();
		patternString = convertGlobToRegEx(patternString);
		// The case sensitivity flag is not applied to the pattern
		Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(lhsValue);
		// matches() needs the whole value to fit the pattern, so "10.0" fits "10*" but does not
		// fit "0*".
		return matcher.matches() ;
	}
	
	private String convertGlobToRegEx(String criValue) {
		LOGGER.log(Level.FINE,"Value [{0}]",criValue);
		char[] criChars;
		// The pattern is trimmed first, so its leading and trailing spaces never have to match.
		criValue = criValue.trim();
		int strLen = criValue.length();
		StringBuilder sb = new StringBuilder(strLen);
		criChars = criValue.toCharArray();
		int i = 0;
		// escaping is true while the previous character was a backslash that has not yet been
		// consumed.
		boolean escaping = false;
		while (i < criChars.length) {
			char currentChar = criChars[i];
			switch (currentChar) {
				// An unescaped * becomes .* and an unescaped ? becomes a single dot; after a
				// backslash both stay literal. Example: "10.*" becomes "10\..*".
				case '*':
					if (escaping) {
						sb.append("\\*");
					} else {
						sb.append(".*");
					}
					escaping = false;
					break;
				case '?':
					if (escaping) {
						sb.append("\\?");
					} else {
						sb.append('.');
					}
					escaping = false;
					break;
				// Regex metacharacters are always escaped, and a backslash in front of one is
				// dropped, so "\." and "." both match a literal dot.
				case '.':
				case '(':
				case ')':
				case '+':
				case '|':
				case '^':
				case '$':
				case '@':
				case '%':
				case '{':
				case '}':
				case '[':
				case ']':
					sb.append('\\');
					sb.append(currentChar);
					escaping = false;
					break;
				case '\\':
					// A lone backslash appends nothing yet. A second one in a row emits an escaped
					// backslash, so a doubled backslash matches one literal backslash.
					if (escaping) {
						sb.append("\\\\");
					}
					escaping = !escaping;
					break;
				default:
					// A backslash before an ordinary character is kept as a literal backslash:
					// "a\b" matches a, a backslash, then b.
					if (escaping) {
						sb.append("\\\\");
					}
					sb.append(currentChar);
					escaping = false;
			}
			i++;
		}
		// If the criteria ends with an escape character
		if (escaping) {
			sb.append("\\\\");
		}
		LOGGER.log(Level.FINE,"Converted Criteria value [{0}]",sb.toString());
		return sb.toString();
	}
    
	@Override
	public boolean processCheckConstraint() {
		return true;
	}
	
	@Override
	public int getMaxLength(int maxLength) {
		// A declared length of 0 means the default of 50.
		return maxLength == 0 ? 50 : maxLength; 
	}

	@Override
	public int getPrecision(int precision) {
		return 0;
	}
	
	@Override
	public Object getValueHolder() {
		return null;
	}

	@Override
	public boolean isReferenceable() {
		return false;
	}

	@Override
	public List<String> referenceableTypes() {
		return null;
	}

	@Override
	public void validate(Object value, int maxLength, int precision) {
		// A maxLength of -1 turns the check off, and null always passes. The limit applies to the
		// length of toString, so "1.2.3" counts 5 characters.
		if(value==null || maxLength==-1){
            return;
        }
		maxLength = maxLength == 0 ? 50 : maxLength; 
        if(value.toString().length()>maxLength){
            throw new IllegalArgumentException("The size of value ["+ value +"] is ["+value.toString().length() +"] greater than the expected size ["+maxLength+"]") ;            
        }
	}

	@Override
	public void validateAllowedValues(AllowedValues allowedValue) {
		
	}

	@Override
	public void validateValueForAllowedValues(AllowedValues allowedValue, Object value) {
		
	}

	@Override
	public boolean isPartialIndexSupported() {
		return true;
	}
}
