/*
 * Loads one-to-one child objects into a parent's annotated field. The child is matched by the
 * value of a parent column field equalling a named child field. The joins method scans a class's
 * public fields for JoinOneInfo annotations whose column field exists. setObject runs one query
 * for a single parent. setList runs one IN query for a whole list and then pairs the children with
 * the parents in memory.
 */
package ormx.android;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ormx.android.annot.JoinOneInfo;

public class OrmJoinOne<T extends OrmModel> {

    final Field originChild;
    final Field originColumn;
    final Class<T> childType;
    final Field childColumn;
    final JoinOneInfo info;


    public OrmJoinOne(Field originChild, Field originColumn, JoinOneInfo info) {
        super();
        this.originChild = originChild;
        this.originColumn = originColumn;
        this.info = info;
        // The type of the annotated field decides which table the child is queried from.
        this.childType = (Class<T>) originChild.getType();
        // The child's matching field is found by the name given in info.child(), which is the same
        // name used as the column in the queries.
        this.childColumn = findByName(childType.getFields(), info.child());
    }


    public <V> Object column_id(V obj) throws Exception {
        return originColumn.get(obj);
    }

    public <V> Object[] columns_id(List<V> list) throws Exception {
        Object[] ids = new Object[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = column_id(list.get(i));
        }
        return ids;
    }

    public <V> void setList(List<V> list, OrmResult result) throws Exception {
        Object[] ids = columns_id(list);
        // A single query with IN over every parent key replaces one query per parent.
        List dbList = result.db.dao(childType).queryBuilder().where_in(info.child(), ids).get_list(childType);

        for (V obj : list) {
            for (int j = 0; j < dbList.size(); j++) {
                OrmModel child = (OrmModel) dbList.get(j);
                if (originColumn.get(obj).equals(childColumn.get(child))) {
                    originChild.set(obj, child);
                    // A matched child is removed, so each loaded child is given to at most one
                    // parent, and later parents search a shorter list.
                    dbList.remove(j);
                    break;
                }
            }
        }
    }

    public <V> void setObject(V obj, OrmResult result) throws Exception {
        Object id = column_id(obj);
        // Only the first matching row is used; when no row matches, the parent's field is left as
        // it was.
        OrmModel child = result.db.dao(childType).queryBuilder().where(info.child(), id).get_first(childType);
        if (null != child) {
            originChild.set(obj, child);
        }
    }


    public static Field findByName(Field[] fields, String name) {
        for (Field field : fields) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    public static OrmJoinOne[] joins(Class<?> clazz) {
        Field[] fields = clazz.getFields();

        List<OrmJoinOne> list = new ArrayList<>(fields.length);
        for (Field field : fields) {
            JoinOneInfo one = field.getAnnotation(JoinOneInfo.class);
            if (null != one) {
                // A join whose column name matches no public field is dropped without an error.
                Field column = findByName(fields, one.column());
                if (null != column) {
                    list.add(new OrmJoinOne(field, column, one));
                }
            }
        }
        return list.toArray(new OrmJoinOne[0]);
    }




}
