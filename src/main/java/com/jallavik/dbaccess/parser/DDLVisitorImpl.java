/*
 * Records one (name, type) pair per field as the tree is walked, and DDLUtil reads the list
 * afterward.
 */
package com.jallavik.dbaccess.parser;

import com.jallavik.dbaccess.util.Tuple2;

import java.util.ArrayList;
import java.util.List;

public class DDLVisitorImpl extends DDLBaseVisitor{
    /**
     * Grows with every visit, so reusing an instance mixes fields from different inputs.
     */
    private List<Tuple2<String,String>> fields= new ArrayList<>();

    // collects (field name, base type without size) for each field definition
    @Override
    public Object visitField(DDLParser.FieldContext ctx) {
        fields.add(new Tuple2<>(ctx.fieldName().getText(),ctx.fieldType().type().getText()));
        return super.visitField(ctx);
    }

    List<Tuple2<String,String>> getFields(){
        return fields;
    }


}
