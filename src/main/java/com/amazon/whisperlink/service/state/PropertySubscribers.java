/*
 * Holds one Property and two lists of DeviceCallback entries, one named valid and one named
 * invalid, as a Thrift struct with field ids 1, 2 and 3. A field counts as set exactly when its
 * reference is non-null, and equals, hashCode, compareTo, write and toString all branch on that
 * presence. read fills fields from a protocol stream and write emits only the non-null ones, so an
 * unset field reads back as unset. The copy constructor and deepCopy build fresh Property and
 * DeviceCallback objects, and PublisherProperties nests lists of this struct and calls its read
 * and write on the same stream.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class PropertySubscribers implements TBase, Comparable, Serializable {
   /**
    * Each descriptor carries the wire name, type and id that write emits, but read matches
    * incoming fields by id alone, so ids 1 to 3 must stay aligned with the cases in read's switch.
    */
   private static final TField PROPERTY_FIELD_DESC = new TField("property", TType.STRUCT, (short)1);
   private static final TField VALID_SUBSCRIBERS_FIELD_DESC = new TField("validSubscribers", TType.LIST, (short)2);
   private static final TField INVALID_SUBSCRIBERS_FIELD_DESC = new TField("invalidSubscribers", TType.LIST, (short)3);
   /**
    * The generated methods use these public fields directly, and a null reference is the only
    * marker that a field is unset.
    */
   public Property property;
   public List<DeviceCallback> validSubscribers;
   public List<DeviceCallback> invalidSubscribers;

   public PropertySubscribers() {
   }

   /**
    * Leaves invalidSubscribers null, so a struct built this way writes no field 3 and toString
    * omits it. The list is stored by reference, so later changes to the caller's list show up
    * here.
    */
   public PropertySubscribers(Property property, List<DeviceCallback> validSubscribers) {
      this();
      this.property = property;
      this.validSubscribers = validSubscribers;
   }

   /**
    * Each set field gets a new Property, or a new DeviceCallback per element, so later changes to
    * other's lists or elements do not reach this copy. Unset fields stay null.
    */
   public PropertySubscribers(PropertySubscribers other) {
      if(other.isSetProperty()) {
         this.property = new Property(other.property);
      }

      if(other.isSetValidSubscribers()) {
         List<DeviceCallback> __this__validSubscribers = new ArrayList();
         for (DeviceCallback other_element : other.validSubscribers) {
            __this__validSubscribers.add(new DeviceCallback(other_element));
         }

         this.validSubscribers = __this__validSubscribers;
      }

      if(other.isSetInvalidSubscribers()) {
         List<DeviceCallback> __this__invalidSubscribers = new ArrayList();
         for (DeviceCallback other_element : other.invalidSubscribers) {
            __this__invalidSubscribers.add(new DeviceCallback(other_element));
         }

         this.invalidSubscribers = __this__invalidSubscribers;
      }

   }

   public PropertySubscribers deepCopy() {
      return new PropertySubscribers(this);
   }

   public void clear() {
      this.property = null;
      this.validSubscribers = null;
      this.invalidSubscribers = null;
   }

   public Property getProperty() {
      return this.property;
   }

   public void setProperty(Property property) {
      this.property = property;
   }

   public void unsetProperty() {
      this.property = null;
   }

   public boolean isSetProperty() {
      return this.property != null;
   }

   /**
    * There is no separate flag, so passing true does nothing and only false clears the field.
    */
   public void setPropertyIsSet(boolean value) {
      if(!value) {
         this.property = null;
      }

   }

   /**
    * Returns 0 both for an unset list and for an empty one; isSetValidSubscribers tells the two
    * apart.
    */
   public int getValidSubscribersSize() {
      return this.validSubscribers == null?0:this.validSubscribers.size();
   }

   /**
    * Unlike the size getter, this returns null rather than an empty iterator when the list is
    * unset, so callers must check for null.
    */
   public Iterator<DeviceCallback> getValidSubscribersIterator() {
      return this.validSubscribers == null?null:this.validSubscribers.iterator();
   }

   /**
    * Creates the list on the first add, which also marks the field as set. Duplicate elements are
    * kept.
    */
   public void addToValidSubscribers(DeviceCallback elem) {
      if(this.validSubscribers == null) {
         this.validSubscribers = new ArrayList();
      }

      this.validSubscribers.add(elem);
   }

   public List<DeviceCallback> getValidSubscribers() {
      return this.validSubscribers;
   }

   public void setValidSubscribers(List<DeviceCallback> validSubscribers) {
      this.validSubscribers = validSubscribers;
   }

   public void unsetValidSubscribers() {
      this.validSubscribers = null;
   }

   public boolean isSetValidSubscribers() {
      return this.validSubscribers != null;
   }

   public void setValidSubscribersIsSet(boolean value) {
      if(!value) {
         this.validSubscribers = null;
      }

   }

   public int getInvalidSubscribersSize() {
      return this.invalidSubscribers == null?0:this.invalidSubscribers.size();
   }

   /**
    * Returns null when the list is unset, the same as the valid-subscribers iterator.
    */
   public Iterator<DeviceCallback> getInvalidSubscribersIterator() {
      return this.invalidSubscribers == null?null:this.invalidSubscribers.iterator();
   }

   public void addToInvalidSubscribers(DeviceCallback elem) {
      if(this.invalidSubscribers == null) {
         this.invalidSubscribers = new ArrayList();
      }

      this.invalidSubscribers.add(elem);
   }

   public List<DeviceCallback> getInvalidSubscribers() {
      return this.invalidSubscribers;
   }

   public void setInvalidSubscribers(List<DeviceCallback> invalidSubscribers) {
      this.invalidSubscribers = invalidSubscribers;
   }

   public void unsetInvalidSubscribers() {
      this.invalidSubscribers = null;
   }

   public boolean isSetInvalidSubscribers() {
      return this.invalidSubscribers != null;
   }

   public void setInvalidSubscribersIsSet(boolean value) {
      if(!value) {
         this.invalidSubscribers = null;
      }

   }

   /**
    * Hands off to the typed overload only for PropertySubscribers instances. Null and any other
    * type compare unequal.
    */
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else {
         return that instanceof PropertySubscribers?this.equals((PropertySubscribers)that):false;
      }
   }

   /**
    * Each field is compared in two steps, presence first and then value. Two unset fields count as
    * equal, and a set field never equals an unset one, so an empty list differs from a null list.
    * List.equals is order-sensitive and compares element by element.
    */
   public boolean equals(PropertySubscribers that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_property = this.isSetProperty();
         boolean that_present_property = that.isSetProperty();
         if(this_present_property || that_present_property) {
            if(!this_present_property || !that_present_property) {
               return false;
            }

            if(!this.property.equals(that.property)) {
               return false;
            }
         }

         boolean this_present_validSubscribers = this.isSetValidSubscribers();
         boolean that_present_validSubscribers = that.isSetValidSubscribers();
         if(this_present_validSubscribers || that_present_validSubscribers) {
            if(!this_present_validSubscribers || !that_present_validSubscribers) {
               return false;
            }

            if(!this.validSubscribers.equals(that.validSubscribers)) {
               return false;
            }
         }

         boolean this_present_invalidSubscribers = this.isSetInvalidSubscribers();
         boolean that_present_invalidSubscribers = that.isSetInvalidSubscribers();
         if(this_present_invalidSubscribers || that_present_invalidSubscribers) {
            if(!this_present_invalidSubscribers || !that_present_invalidSubscribers) {
               return false;
            }

            if(!this.invalidSubscribers.equals(that.invalidSubscribers)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Each presence flag goes in before its value, so the hash follows the same set/unset split as
    * equals, and equal objects feed identical sequences into the builder.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_property = this.isSetProperty();
      builder.append(present_property);
      if(present_property) {
         builder.append(this.property);
      }

      boolean present_validSubscribers = this.isSetValidSubscribers();
      builder.append(present_validSubscribers);
      if(present_validSubscribers) {
         builder.append(this.validSubscribers);
      }

      boolean present_invalidSubscribers = this.isSetInvalidSubscribers();
      builder.append(present_invalidSubscribers);
      if(present_invalidSubscribers) {
         builder.append(this.invalidSubscribers);
      }

      return builder.toHashCode();
   }

   /**
    * Orders by field 1, then 2, then 3, and stops at the first difference. Presence is compared
    * first, and TBaseHelper puts false before true, so if this is unset and other is set the
    * result is negative. Objects of different classes are ordered by class name, and otherObject
    * must be non-null because getClass is called on it.
    */
   public int compareTo(Object otherObject) {
      if(!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         PropertySubscribers other = (PropertySubscribers)otherObject;
         int lastComparison = TBaseHelper.compareTo(this.isSetProperty(), other.isSetProperty());
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetProperty()) {
               lastComparison = this.property.compareTo(other.property);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = TBaseHelper.compareTo(this.isSetValidSubscribers(), other.isSetValidSubscribers());
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetValidSubscribers()) {
                  // The lists are ordered by TBaseHelper's list comparison over DeviceCallback
                  // elements rather than by List.equals.
                  lastComparison = TBaseHelper.compareTo(this.validSubscribers, other.validSubscribers);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = TBaseHelper.compareTo(this.isSetInvalidSubscribers(), other.isSetInvalidSubscribers());
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetInvalidSubscribers()) {
                     lastComparison = TBaseHelper.compareTo(this.invalidSubscribers, other.invalidSubscribers);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  return 0;
               }
            }
         }
      }
   }

   /**
    * A field is overwritten only when it appears in the stream. read does not clear first, so a
    * reused instance keeps its old value for any field absent from the input. Unknown ids, and
    * known ids that arrive with an unexpected type, are skipped with TProtocolUtil.skip, so
    * decoding carries on past them.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         while(true) {
            TField field = iprot.readFieldBegin();
            // The stop marker ends the struct. validate runs only once the whole
            // struct has been consumed.
            if(field.type == TType.STOP) {
               iprot.readStructEnd();
               this.validate();
               return;
            }

            TList _list7;
            int _i8;
            switch(field.id) {
            case 1:
               if(field.type == TType.STRUCT) {
                  this.property = new Property();
                  this.property.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if(field.type == TType.LIST) {
                  _list7 = iprot.readListBegin();
                  // Capacity comes from the size declared in the list header, and exactly that
                  // many elements are then read.
                  this.validSubscribers = new ArrayList(_list7.size);

                  for(_i8 = 0; _i8 < _list7.size; ++_i8) {
                     // Each element reads its own nested struct from the same stream, so the loop
                     // has to consume all _list7.size elements before readListEnd.
                     DeviceCallback _elem6 = new DeviceCallback();
                     _elem6.read(iprot);
                     this.validSubscribers.add(_elem6);
                  }

                  iprot.readListEnd();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if(field.type == TType.LIST) {
                  _list7 = iprot.readListBegin();
                  this.invalidSubscribers = new ArrayList(_list7.size);

                  for(_i8 = 0; _i8 < _list7.size; ++_i8) {
                     DeviceCallback _elem10 = new DeviceCallback();
                     _elem10.read(iprot);
                     this.invalidSubscribers.add(_elem10);
                  }

                  iprot.readListEnd();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
            }

            // Every non-stop field is closed here, including the ones that were skipped.
            iprot.readFieldEnd();
         }
      }
   }

   /**
    * Only non-null fields are written, then the stop marker that ends read's loop. An empty list
    * is still written, with size 0, and reads back as set rather than null.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(new TStruct("PropertySubscribers"));
      if(this.property != null) {
         oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
         this.property.write(oprot);
         oprot.writeFieldEnd();
      }

      if(this.validSubscribers != null) {
         oprot.writeFieldBegin(VALID_SUBSCRIBERS_FIELD_DESC);
         // The size is written before the elements, so the list
         // must not change while it is being written.
         oprot.writeListBegin(new TList(TType.STRUCT, this.validSubscribers.size()));
         for (DeviceCallback _iter11 : this.validSubscribers) {
            _iter11.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      if(this.invalidSubscribers != null) {
         oprot.writeFieldBegin(INVALID_SUBSCRIBERS_FIELD_DESC);
         oprot.writeListBegin(new TList(TType.STRUCT, this.invalidSubscribers.size()));
         for (DeviceCallback _iter12 : this.invalidSubscribers) {
            _iter12.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Property and validSubscribers are always printed, as "null" when unset, while
    * invalidSubscribers appears only when set. For example, new PropertySubscribers(null, null)
    * gives "PropertySubscribers(property:null, validSubscribers:null)".
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("PropertySubscribers(");
      sb.append("property:");
      if(this.property == null) {
         sb.append("null");
      } else {
         sb.append(this.property);
      }

      sb.append(", ");
      sb.append("validSubscribers:");
      if(this.validSubscribers == null) {
         sb.append("null");
      } else {
         sb.append(this.validSubscribers);
      }

      if(this.isSetInvalidSubscribers()) {
         sb.append(", ");
         sb.append("invalidSubscribers:");
         if(this.invalidSubscribers == null) {
            sb.append("null");
         } else {
            sb.append(this.invalidSubscribers);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {
   }
}
